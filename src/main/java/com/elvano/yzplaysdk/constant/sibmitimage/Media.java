package com.elvano.yzplaysdk.constant.sibmitimage;

/**
 * 图片选择界面显示的一张图片
 */
public class Media {
}
