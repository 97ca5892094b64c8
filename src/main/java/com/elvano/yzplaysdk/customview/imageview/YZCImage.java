/*
 * Fluent builder: chained calls set the context and url, then loadWithImage, loadWithText or load
 * picks which layout class to build. Set context first, because each load method passes it to a
 * view constructor.
 */
package com.elvano.yzplaysdk.customview.imageview;

import android.content.Context;
import android.widget.RelativeLayout;

public class YZCImage {
    private Context context;
    private String url;
    private RelativeLayout imageLayout;

    public YZCImage context(Context context){
        this.context = context;
        return this;
    }
    public YZCImage url(String url){
        this.url = url;
        return this;
    }

    public YZCImage loadWithImage() {
        imageLayout = new ImageLoadingImageView(context);
        return this;
    }

    public YZCImage loadWithText() {
        imageLayout = new TextLoadingImageView(context);
        return this;
    }

    public YZCImage load() {
        imageLayout = new BlankImageView(context);
        return this;
    }
}
