package com.elvano.yzplaysdk.customview.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Package-private RelativeLayout that YZCImage.loadWithText creates; its constructors only forward
 * to RelativeLayout and add no children.
 */
class TextLoadingImageView extends RelativeLayout {

    public TextLoadingImageView(Context context) {
        super(context);
    }

    public TextLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextLoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
