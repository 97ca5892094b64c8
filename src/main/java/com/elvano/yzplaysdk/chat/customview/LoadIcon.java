/*
 * Custom loading indicator: a RelativeLayout that inflates its own layout, finds an ImageView in
 * it and sets a loading image, with every resource id looked up by name through ResUtil. Both
 * constructors run init, which inflates before looking up the view, so the ImageView exists when
 * initView reads it. A main-looper Handler and a self-reposting Runnable hold the code that
 * redraws the image rotated.
 */
package com.elvano.yzplaysdk.chat.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvano.yzplaysdk.util.ResUtil;

public class LoadIcon extends RelativeLayout {
    private ImageView icon;
    private Matrix matrix = new Matrix();
    private float per;
    private long stayTime = 100;
    Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), ResUtil.getViewId(getContext(), "yzc_loadicon"));
            // setRotate replaces the matrix instead of adding to it, so each run draws a fresh
            // decode turned by -45 degrees rather than a growing angle.
            matrix.setRotate(-45);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            icon.setImageBitmap(bmp);
            // Once posted, the task reposts itself every stayTime milliseconds (100) on the main
            // thread.
            handler.postDelayed(runnable, stayTime);
        }
    };

    public LoadIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), ResUtil.getLayoutId(getContext(), "yzc_layout_loadicon"), this);
        initView();
        initAnim();
    }

    private void initView() {
        icon = (ImageView) findViewById(ResUtil.getViewId(getContext(), "yzc_loadicon"));
        icon.setImageResource(ResUtil.getMipmapId(getContext(),"yzc_loading"));

    }

    private void initAnim() {
    }

}
