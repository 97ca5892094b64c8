/*
 * Single-method callback for being told that SDK initialisation has finished.
 */
package com.elvivo.nverguo.sdk;

public interface ISDKInitFinishListener {
    void onIniFinish();
}
