/*
 * Shows chat images from a local path or a URL through one shared BitmapUtils. A thumbnail request
 * limits the decoded size.
 */
package com.elvano.yzplaysdk.util.image;

import android.content.Context;
import android.widget.ImageView;

import com.elvano.android.framework.BitmapUtils;
import com.elvano.android.framework.bitmap.BitmapDisplayConfig;
import com.elvano.android.framework.bitmap.core.BitmapSize;

/**
 * 聊天图片加载：本地路径或网络地址，后台解码后显示
 */
public class ChatImageLoader {
    /**
     * Maximum width and height, in pixels, for a decoded thumbnail.
     */
    private static final int THUMB_SIZE = 350;
    private static ChatImageLoader instance;
    private final BitmapUtils bitmapUtils;

    private ChatImageLoader(Context context) {
        bitmapUtils = new BitmapUtils(context);
    }

    public static synchronized ChatImageLoader getInstance(Context context) {
        if (instance == null) {
            // The singleton keeps the application context, not an activity's. The context passed
            // on the first call is the one used; later ones are ignored.
            instance = new ChatImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * thumbnail: decode no larger than the chat row's image size.
     */
    public void loadBitmaps(ImageView imageView, String path, boolean thumbnail) {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        if (thumbnail) {
            // Only a thumbnail is limited to 350 by 350; a full image uses the config's defaults.
            config.setBitmapMaxSize(new BitmapSize(THUMB_SIZE, THUMB_SIZE));
        }
        bitmapUtils.display(imageView, path, config);
    }
}
