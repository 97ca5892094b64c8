/*
 * Callback that reports whether an image upload succeeded or failed.
 */
package com.elvano.yzplaysdk.constant.sibmitimage;

/**
 * Description: 上传图片的回调方法
 *
 */
public interface IsUploadFinished {
    void successd(String imagepath);
    void failed();
}
