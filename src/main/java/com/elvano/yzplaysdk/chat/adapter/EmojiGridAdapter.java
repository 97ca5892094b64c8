/*
 * Gives each emoji code in a grid an ImageView showing the drawable resource id that EmojiUtil
 * resolves for that code. Cells are made at 80 by 80 pixels with CENTER_INSIDE scaling and reused
 * when the grid recycles them. The list is held by reference, so its size and entries are read
 * anew on every call.
 */
package com.elvano.yzplaysdk.chat.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvano.yzplaysdk.util.EmojiUtil;

import java.util.List;

public class EmojiGridAdapter extends BaseAdapter {

    private List<String> emojiList;

    public EmojiGridAdapter(List<String> emojiList) {
        this.emojiList = emojiList;
    }

    @Override
    public int getCount() {
        return emojiList.size();
    }

    @Override
    public String getItem(int position) {
        return emojiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // 80 by 80 goes in as raw pixels, not dp, so the cell's physical size varies with
            // screen density.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(80, 80);
            imageView.setLayoutParams(params);
        } else {
            imageView = (ImageView) convertView;
        }
        // An empty entry gets no resource, so its cell stays blank, a recycled one too.
        if (!TextUtils.isEmpty(emojiList.get(position)))
            imageView.setImageResource(EmojiUtil.getEmojiResId(parent.getContext(), emojiList.get(position)));
        else
            imageView.setImageDrawable(null);
        return imageView;
    }

}
