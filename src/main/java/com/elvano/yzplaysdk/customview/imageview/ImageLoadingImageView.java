/*
 * Package-private RelativeLayout that YZCImage.loadWithImage creates; its constructors only pass
 * their arguments to RelativeLayout and add no children.
 */
package com.elvano.yzplaysdk.customview.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

class ImageLoadingImageView extends RelativeLayout {

    public ImageLoadingImageView(Context context) {
        super(context);
    }

    public ImageLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
