/*
 * Shows share channel options, each row with an icon and a name taken from an Option. getView
 * parses the option's key as an integer, picks the icon mipmap by appending that key to a fixed
 * prefix, and reuses rows through a ViewHolder kept in the view tag. Tapping a row reports the
 * integer key to the listener set by setOnItemClickListener, if there is one.
 */
package com.elvano.yzplaysdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvano.yzplaysdk.constant.option.Option;

import java.util.List;

/**
 * 渠道适配器
 */
public class ShareAdapter extends BasicAdapter {

    private Context context;
    private List<Option> optionList;
    private OnItemClickListener listener;

    public ShareAdapter(Context context, List<Option> optionList) {
        this.context = context;
        this.optionList = optionList;
    }

    @Override
    public int getCount() {
        return optionList.size();
    }

    @Override
    public Object getItem(int position) {
        return optionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Option option = optionList.get(position);
        // The key must be a decimal integer string or Integer.parseInt throws; a key of "2" yields
        // the icon yzc_shareicon_2.
        final int key = Integer.parseInt(option.getKey());
        final String value = option.getValue();

        ViewHolder holder;
        // A row is inflated and its views looked up only when no recycled view is offered;
        // otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = View.inflate(context, getLayoutId(context, "yzc_item_share"), null);
            holder = new ViewHolder();
            holder.channelImageIv = (ImageView) convertView.findViewById(getViewId(context,"iv_share_channel_image"));
            holder.channelNameTv = (TextView) convertView.findViewById(getViewId(context,"tv_share_channel_name"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.channelImageIv.setImageResource(getMipmapId(context,"yzc_shareicon_" + key));
        holder.channelNameTv.setText(value);

        // The listener field is read at click time, so a listener set after the rows were built
        // still receives their clicks, and a null listener makes taps do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(key);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView channelImageIv;
        TextView channelNameTv;
    }

    public interface OnItemClickListener {
        void onItemClick(int key);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
