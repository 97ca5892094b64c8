package com.elvano.yzplaysdk.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvano.yzplaysdk.adapter.ImagePagerAdapter;
import com.elvano.yzplaysdk.constant.Constant;
import com.elvano.yzplaysdk.util.LogUtil;
import com.elvano.yzplaysdk.util.ResUtil;
import com.elvano.yzplaysdk.util.SPUtil;
import com.elvano.yzplaysdk.util.ToastUtils;
import com.elvano.yzplaysdk.util.image.BitmapUtil;
import com.elvano.yzplaysdk.view.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * ImageActivity.java <p/>
 * Activity: 管理ImagePager
 */

public class ImageActivity extends BaseActivity{

    private ArrayList<String> callbackFunctions;
    private ViewPager imagePager;
    private ImageButton backBtn;
    private ImageButton saveBtn;
    private TextView titleTv;
    private ImagePagerAdapter adapter;
    private String imagesStr;
    private int currentIndex;
    private int type;
    private List<String> imageList;
    private int actionType;
    private final int ACTIONTYPE_SAVE = 1;
    private final int ACTIONTYPE_DELETE = 2;
    private final int ACTIONTYPE_NORMAL = 3;
    private String jsFunc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("yzc_layout_imagepager"));
        initIntent();
        init();
    }

    private void initIntent() {
        // 1.获取intent
        Intent intent = getIntent();
        // 2.获取图片String
        imagesStr = intent.getStringExtra("imageJson");
        type = intent.getIntExtra("type", 0);
        currentIndex = intent.getIntExtra("index", 0) - 1;
        actionType = intent.getIntExtra("actionType", 0);
        jsFunc = intent.getStringExtra("jsFunc");
    }

    private void init() {
        // 1.初始化控件
        initView();
        // 2.初始化适配器
        initAdapter();
        // 3.初始化监听
        initListener();
        // 4.初始化回调相关
        initCallback();
    }

    private void initView() {
        imagePager = findViewById(getViewId("vp_imageViewPager"));
        backBtn = findViewById(getViewId("ib_image_back"));
        titleTv = findViewById(getViewId("tv_imagepager_title"));
        saveBtn = findViewById(getViewId("ib_image_save"));

        initSaveBtn();

    }

    private void initSaveBtn() {
        if (actionType == ACTIONTYPE_DELETE) {
            saveBtn.setImageResource(ResUtil.getMipmapId(this, "yzc_delete"));
        }
    }

    private void  initAdapter() {
        imageList = new ArrayList<>();

        // 类型0和3直接使用传入的图片路径列表
        if (type != 0 && type != 3) {
            try {
                JSONArray ja = new JSONArray(imagesStr);
                for (int i = 0; i < ja.length(); i++) {
                    String image = "";

                    // 图片类型<b>
                    //
                    // 1：本地内部缓存
                    // 2：本地sd卡

                    if (type == 1) {
                        // 加载本地图片

                        // 跳过最后一项
                        if (i == ja.length() - 1)
                            continue;
                        // 对于imagePager只可能在相应local板块被调用，
                        // 事实上存在的图片必定在上一个页面图库被存过所以不作非空判断
                        image = SPUtil.init(this, "image").getString(ja.getString(i), "");
                    } else if ( type == 2) {
                        // 加载本地图片
                        image = ja.getString(i);
                    }
                    imageList.add(image);
                    LogUtil.d("type = " + type + ", image = " + image);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            imageList = getIntent().getStringArrayListExtra("imagePathList");
        }

        // 初始化适配器
        adapter = new ImagePagerAdapter(ImageActivity.this, imageList, type);
        // 设置页面监听
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTitleText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 设置适配器
        imagePager.setAdapter(adapter);
        // 设置预加载数量
        imagePager.setOffscreenPageLimit(imageList.size() - 1);
        // 设置标题
        titleTv.setText((currentIndex + 1) + "/" + imageList.size());
        // 设置当前项
        imagePager.setCurrentItem(currentIndex);
    }

    private void initListener() {
        // 返回
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageActivity.this.finish();
            }
        });

        // 编辑
        if (actionType == ACTIONTYPE_NORMAL) {
            saveBtn.setVisibility(View.GONE);
        }
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (actionType) {
                    case ACTIONTYPE_SAVE:
                        saveImage();
                        break;
                    case ACTIONTYPE_DELETE:
                        deleteImage();
                        break;
                    case ACTIONTYPE_NORMAL:
                        break;
                }
            }
        });
    }

    private void initCallback() {
        callbackFunctions = new ArrayList<>();
    }


    private void saveImage() {

        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasWritePermission = (hasPermission != PackageManager.PERMISSION_DENIED);
        if (!hasWritePermission) {
            ToastUtils.show(this, "请在系统设置中打开 存储空间 权限，\n才能保存图片哦~");
            return;
        }

        // 获取当前时间戳
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // 设置保存路径

        // 设置文件夹Key
        String key = "PicSaved";
        String dirPath = Environment.getExternalStorageDirectory() + File.separator + key;

        // 设置图片文件名
        String name = "saveImage" + time + ".JPG";

        // 保存图片
        // 获取当前viewPager的当前项
        final ImageView currentImage = (ImageView) imagePager.findViewWithTag(imagePager.getCurrentItem());
        currentImage.buildDrawingCache();

        BitmapUtil.saveBitmapToJpg(ImageActivity.this, currentImage.getDrawingCache(),
                dirPath, name, new BitmapUtil.OnSaveImageListener() {

                    @Override
                    public void onSuccess() {
                        ToastUtils.show(ImageActivity.this, "保存成功");
                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.show(ImageActivity.this, "保存失败");
                    }
                });

    }

    private void deleteImage() {

        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasWritePermission = (hasPermission != PackageManager.PERMISSION_DENIED);
        if (!hasWritePermission) {
            ToastUtils.show(this, "请在系统设置中打开 存储空间 权限，\n才能删除图片哦~");
            return;
        }

        // 获取当前图片位置
        int currentPosition = imagePager.getCurrentItem();
        if (!TextUtils.isEmpty(jsFunc)) {
            int index = jsFunc.lastIndexOf("(");
            StringBuilder builder = new StringBuilder(jsFunc);
            builder.insert(index + 1, currentPosition + 1);
            String s = "javascript:" + builder.toString();
            callbackFunctions.add(s);

            Intent intent = new Intent();
            intent.putStringArrayListExtra("jsFunctionArray", callbackFunctions);
            setResult(Constant.RESULT_CODE.IMAGE_CHECK, intent);
        } else {
            return;
        }

        if (imageList.size() <= 1) {
            ImageActivity.this.finish();
        } else {
            adapter.deleteImage(currentPosition);
            adapter.notifyDataSetChanged();
            imagePager.setCurrentItem(currentPosition);
            LogUtil.d("delete image at " + currentPosition);
        }

        int size = adapter.getImageSize();
        int tempCurrentPosition = currentPosition;
        if ( currentPosition >= size ) {
            tempCurrentPosition = size - 1;
        }

        updateTitleText(tempCurrentPosition);
    }

    private void updateTitleText(int currentPosition) {
        // 更新标题
        titleTv.setText((currentPosition + 1) + "/" + imageList.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
