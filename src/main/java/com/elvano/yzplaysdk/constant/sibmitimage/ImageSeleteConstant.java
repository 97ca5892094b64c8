package com.elvano.yzplaysdk.constant.sibmitimage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 记录图片选择器中的图片状态，记录被选中的图片与上传中的图片
 *
 */
public class ImageSeleteConstant {

    //已选择的图片
    public static ArrayList<String> resultPicture = new ArrayList<>();
    //图片选择界面显示的
    public static List<Media> isShowingImages = new ArrayList<>();
    //存放待上传的图片
    public static HashMap<String, String> uploadImage = new HashMap<>();

}
