/*
 * Callback contract with one notification for opening and one for closing.
 */
package com.elvano.yzplaysdk.listener;

public interface StateChangeListener {
    void onOpen();
    void onClose();

}
