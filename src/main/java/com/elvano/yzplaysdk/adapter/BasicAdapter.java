/*
 * Abstract base for list adapters that gives subclasses shortcuts turning layout, view and mipmap
 * resource names into integer ids through ResUtil, using the caller's context.
 */
package com.elvano.yzplaysdk.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.elvano.yzplaysdk.util.ResUtil;

/**
 * BaseAdapter 抽象类
 */
public abstract class BasicAdapter extends BaseAdapter {

    protected int getLayoutId(Context ctx, String name) {
        return ResUtil.getLayoutId(ctx, name);
    }

    protected int getViewId(Context ctx, String name) {
         return ResUtil.getViewId(ctx, name);
    }

    protected int getMipmapId(Context ctx, String name) {
        return ResUtil.getMipmapId(ctx, name);
    }
}
