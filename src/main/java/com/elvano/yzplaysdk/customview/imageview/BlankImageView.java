/*
 * Package-private layout that inflates the blank-image layout into itself and then finds its image
 * child by resource name. Every constructor runs the same init, so inflation comes before the
 * lookup.
 */
package com.elvano.yzplaysdk.customview.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvano.yzplaysdk.util.ResUtil;

class BlankImageView extends RelativeLayout {

    private View imageView;

    public BlankImageView(Context context) {
        super(context);
        init();
    }

    public BlankImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlankImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), ResUtil.getLayoutId(getContext(), "yzc_view_imageview_blank"), this);
        initView();
    }

    private void initView() {
        imageView = findViewById(getViewId("iv_imageview_image"));
    }

    /**
     * Resolves a view id from its resource name through ResUtil, using this view's context.
     */
    public int getViewId(String resId) {
        return ResUtil.getViewId(getContext(), resId);
    }
}
