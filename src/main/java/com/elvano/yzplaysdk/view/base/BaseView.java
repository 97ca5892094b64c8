/*
 * Abstract RelativeLayout base for the SDK's views that passes each of the four standard
 * constructors straight through and looks up layout and view ids by name through ResUtil, using
 * the view's own context.
 */
package com.elvano.yzplaysdk.view.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elvano.yzplaysdk.util.ResUtil;

public abstract class BaseView extends RelativeLayout {

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This constructor exists only from API 21, so it must not be called on older devices.
     */
    @TargetApi(21)
    public BaseView(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    protected int getLayoutResId(String resName) {
        return ResUtil.getLayoutId(getContext(), resName);
    }

    protected int getViewResId(String resName) {
        return ResUtil.getViewId(getContext(), resName);
    }
}
