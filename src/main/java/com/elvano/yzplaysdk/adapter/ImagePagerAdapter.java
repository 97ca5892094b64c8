/*
 * Pages through a list of image sources, creating one ImageView per page and loading it by the
 * type given at construction. Types 0, 3 and the URL type load through BitmapUtils with a 720 by
 * 720 cap, and the URL and 3 types show a fallback mipmap on failure. The path type compresses the
 * local file with Luban and decodes the result. getItemPosition answers POSITION_NONE for every
 * page, so after deleteImage and notifyDataSetChanged the pager re-creates its pages rather than
 * keeping stale ones.
 */
package com.elvano.yzplaysdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvano.android.framework.BitmapUtils;
import com.elvano.android.framework.bitmap.BitmapDisplayConfig;
import com.elvano.android.framework.bitmap.callback.BitmapLoadCallBack;
import com.elvano.android.framework.bitmap.callback.BitmapLoadFrom;
import com.elvano.android.framework.bitmap.core.BitmapSize;
import com.elvano.yzplaysdk.util.LogUtil;
import com.elvano.yzplaysdk.util.ResUtil;

import java.io.File;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> imageList;
    private final BitmapUtils bitmapUtils;
    private int type;
    /**
     * TYPE_PATH (1) and TYPE_URL (2) name two of the type values; 0 and 3 are matched as bare
     * numbers in instantiateItem, and any other value leaves the page blank.
     */
    private final int TYPE_PATH = 1;
    private final int TYPE_URL = 2;

    public ImagePagerAdapter(Context context, List<String> imageList, int type) {
        this.context = context;
        this.imageList = imageList;
        this.type = type;
        // 获取BitmapUtils
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        LogUtil.d("instantiate item");
        // 创建一个View
        final ImageView imageView = new ImageView(container.getContext());
        // 设置图片的缩放方式
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 设置图片的最大尺寸
        BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
        // The 720 by 720 cap goes into every BitmapUtils display call below; the path branch does
        // not use it.
        BitmapSize size = new BitmapSize(720, 720);
        bitmapDisplayConfig.setBitmapMaxSize(size);

        // 下载并显示图片
        switch (type) {
            // Type 0 passes no callback, so the result is left to BitmapUtils' default handling.
            case 0:
                bitmapUtils.display(imageView, imageList.get(position), bitmapDisplayConfig);
                break;
            case TYPE_PATH:
                String path = imageList.get(position);
                // The view was just created and is not yet laid out, so the width and height
                // passed here are both 0.
                Luban.with(imageView.getContext())
                        .load(new File(path), imageView.getWidth(), imageView.getHeight())
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                //压缩开始前调用，可以在方法内启动 loading UI
                            }

                            @Override
                            public void onSuccess(File file) {
                                LogUtil.d("file name = " + file.getName());
                                LogUtil.d("file path = " + file.getPath());
                                LogUtil.d("file absolute path = " + file.getAbsolutePath());
                                // The compressed file is decoded and set on the captured final
                                // imageView, which is the page view returned below.
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                imageView.setImageBitmap(bitmap);
                            }

                            // A compression error leaves the page without an image.
                            @Override
                            public void onError(Throwable e) {
                                //当压缩过程出现问题时调用
                            }
                        })
                        .launch();
                break;
            case TYPE_URL:
                // On success the callback sets the bitmap itself; on failure it shows the
                // yzc_image_failed mipmap.
                bitmapUtils.display(imageView, imageList.get(position), bitmapDisplayConfig, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        container.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                        container.setImageResource(ResUtil.getMipmapId(context,"yzc_image_failed"));
                    }
                });
                break;
            // The completion callback here does nothing; only a failure changes the view, to the
            // yzc_image_failed mipmap.
            case 3:
                bitmapUtils.display(imageView, imageList.get(position), bitmapDisplayConfig, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {
                        // 下载失败时显示失败的图片
                        imageView.setImageResource(ResUtil.getMipmapId(context,"yzc_image_failed"));
                    }
                });
                break;
            default:
                break;
        }

        // 现将图片添加到ViewPager中
        imageView.setTag(position);
        // The view must be both added here and returned, because isViewFromObject matches pages by
        // comparing the returned object with the view itself.
        container.addView(imageView);

        // 返回一个View
        return imageView;
    }

    /**
     * The container is cast to ViewPager, so this adapter expects to be attached to one.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 将图片从Viewpager中移除
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * 由于PagerAdapter的原因，通过position可能获取到与预期的不符, 应该直接从集合中执行删除index，然后adapter.notifyDataSetChanged()
     */
    public void deleteImage(int position) {
        // Out-of-range positions are ignored; with 3 images, position 3 does nothing. The removal
        // acts on the list passed to the constructor, so the caller's list shrinks too, and the
        // caller must still call notifyDataSetChanged.
        if (0 <= position && position < imageList.size()) {
            imageList.remove(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Unlike getCount, this tolerates a null list and answers 0.
     */
    public int getImageSize() {
        if (imageList != null) {
            return imageList.size();
        }
        return 0;
    }
}
