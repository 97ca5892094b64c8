/*
 * Binds a list of ChatBean messages to rows of a two-sided chat list. Each row holds a left bubble
 * for the other party and a right bubble for the user, and getView shows one side by msgType,
 * fills in emoji text or loads an image, and sets a time header, a status icon and a notice.
 * Images load through BitmapUtils; when one finishes, the row's image view is resized to the
 * bitmap and ImageLoadListener gets the position so the host can refresh that row. Tapping an
 * image gathers that side's image messages and opens ImageActivity at the tapped one, while
 * tapping an error icon hands the bean to the listener set by setOnReSendClickListener. The bean
 * list is held by reference, so getCount and getView read whatever the caller's list holds at that
 * moment.
 */
package com.elvano.yzplaysdk.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvano.android.framework.BitmapUtils;
import com.elvano.android.framework.bitmap.BitmapDisplayConfig;
import com.elvano.android.framework.bitmap.callback.BitmapLoadCallBack;
import com.elvano.android.framework.bitmap.callback.BitmapLoadFrom;
import com.elvano.android.framework.bitmap.core.BitmapSize;
import com.elvano.yzplaysdk.adapter.BasicAdapter;
import com.elvano.yzplaysdk.chat.customview.LoadIcon;
import com.elvano.yzplaysdk.chat.entity.ChatBean;
import com.elvano.yzplaysdk.util.EmojiUtil;
import com.elvano.yzplaysdk.util.LogUtil;
import com.elvano.yzplaysdk.util.ResUtil;
import com.elvano.yzplaysdk.util.TimeUtil;
import com.elvano.yzplaysdk.util.image.BitmapCompressUtils;
import com.elvano.yzplaysdk.util.image.ChatImageLoader;
import com.elvano.yzplaysdk.view.ImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter_1 extends BasicAdapter {

    /**
     * Both avatar URLs stay fixed for the adapter's life and are loaded again into the avatar view
     * of that side on every bind.
     */
    private final String targetAvatarUrl;            // 目标头像的url
    private final String mineAvatarUrl;            // 自己头像的url

    /**
     * getView indexes this list directly and also reads the previous entry for the time header, so
     * positions must follow the list order.
     */
    private final List<ChatBean> chatBeanList;//聊天内容列表
    private final BitmapUtils bitmapUtils;
    /**
     * Shared across taps: checkImage clears and refills it on each call before putting it into the
     * ImageActivity intent.
     */
    private final ArrayList<String> imagePathList;//image地址列表，用于显示大图
    /**
     * Application context taken from the constructor's context, used to resolve the id of the
     * row-position tag.
     */
    private final Context appContext;
    private final int TYPE_PATH = 0;
    private final int TYPE_URL = 1;
    private Handler mainHandler = new Handler(Looper.getMainLooper());    //主线程handler
    /**
     * Called directly from image load callbacks without a null check, so it must be non-null
     * whenever an image message is bound.
     */
    private ImageLoadListener imageLoadListener;        //用于部分刷新
    /**
     * Null until setOnReSendClickListener is called, and error-icon taps do nothing while it is
     * null.
     */
    private OnResendListener resendListener;        //重发监听器

    /**
     * lists is stored as given, not copied, so later changes to the caller's list are seen by the
     * next getCount or getView.
     */
    public ChatAdapter_1(Context context, List<ChatBean> lists, String targetAvatarUrl, String mineAvatarUrl, ImageLoadListener imageLoadListener) {
        this.appContext = context.getApplicationContext();
        this.chatBeanList = lists;
        this.targetAvatarUrl = targetAvatarUrl;
        this.mineAvatarUrl = mineAvatarUrl;
        imagePathList = new ArrayList<>();
        bitmapUtils = new BitmapUtils(context);
        this.imageLoadListener = imageLoadListener;
    }

    @Override
    public int getCount() {
        return chatBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a message's id changes when entries are inserted
        // before it.
        return position;
    }

    /**
     * Upper bound in pixels for both the width and the height of message images, used for local
     * decoding and for BitmapDisplayConfig's max size.
     */
    private final int scale = 350;//最大像素

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LogUtil.d("chat adapter init item : " + position + "\nbeanList count = " + chatBeanList.size());
        final View view;
        final ChatViewHolder viewHolder;
        final ChatBean chatBean = chatBeanList.get(position);
        final String content = chatBean.getContent();
        long time = chatBean.getTime();
        final int state = chatBean.getState();
        final int contentType = chatBean.getContentType();//0-文字，其他为图片
        final String msgType = chatBean.getMsgType();   // left 为对方消息，right 为自己的消息

        // A row is inflated only when no recycled view is offered; otherwise the holder stored in
        // its tag is reused, so each bind must reset every view it touches to clear the previous
        // message's state.
        if (convertView == null) {
            view = View.inflate(parent.getContext(), getLayoutId(parent.getContext(), "yzc_chat_view_msg"), null);
            viewHolder = new ChatViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ChatViewHolder) view.getTag();
        }
        // The position is stored under a separate id tag so it does not replace the holder tag. It
        // is written on every bind, and the image click listeners read it when tapped.
        view.setTag(ResUtil.getResId(appContext, "yzc_chat_item_position", "id"), position);
        // The header shows for the first message, or when the time gap to the previous one exceeds
        // 5 * 60 * 1000 = 300000; previous 1000 and this 302000 differ by 301000 and show it,
        // while a gap of exactly 300000 hides it.
        if (position == 0 || time - chatBeanList.get(position - 1).getTime() > 5 * 60 * 1000) {

            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setText(TimeUtil.getChatTimeStr(time));

        } else {
            viewHolder.timeView.setVisibility(View.GONE);
        }

        // 自己的聊天
        if (msgType.equals("right")) {
            viewHolder.leftLayout.setVisibility(View.GONE);
            viewHolder.rightLayout.setVisibility(View.VISIBLE);
            //load avatar
            bitmapUtils.display(viewHolder.rightAvatar, mineAvatarUrl, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView imageView, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    viewHolder.rightAvatar.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView imageView, String url, Drawable drawable) {

                }
            });

            // 根据消息类型判断
            if (contentType == 0) { // 文本消息
                viewHolder.rightText.setVisibility(View.VISIBLE);
                viewHolder.rightImage.setVisibility(View.GONE);
                // The text view gets the span string EmojiUtil builds from content, with the view
                // itself passed along with its context.
                viewHolder.rightText.setText(EmojiUtil.parseEmojiSpanString(viewHolder.rightText.getContext(),
                        content, viewHolder.rightText));
            } else {
                viewHolder.rightText.setVisibility(View.GONE);
                viewHolder.rightImage.setVisibility(View.VISIBLE);
                LogUtil.d("send image , width = " + viewHolder.leftImage.getMeasuredWidth() + " height = " + viewHolder.leftImage.getMeasuredHeight());
                // For the user's own images, content naming an existing local file is decoded
                // directly; otherwise the bean's image URL is loaded instead of content.
                if (new File(content).exists()) {//发送的图片
                    // Decoded right here during the bind with scale as both bounds, then wrapped
                    // in a drawable with a corner radius of 30.
                    Bitmap bitmap = BitmapCompressUtils.ratio(content, scale, scale);
                    RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
                    bitmapDrawable.setCornerRadius(30);
                    viewHolder.rightImage.setImageDrawable(bitmapDrawable);
                    // Attached only once per view; the position is read from the row's tag when tapped.
                    if (!viewHolder.rightImage.hasOnClickListeners()) {
                        viewHolder.rightImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkImage(parent.getContext(), (int) view.getTag(ResUtil.getResId(appContext, "yzc_chat_item_position", "id")), msgType, 3);
                            }
                        });
                    }
                } else {
                    final String path = chatBean.getImageUrl();
                    if (!TextUtils.isEmpty(path)) {
                        // Caps the loaded bitmap at scale by scale pixels.
                        BitmapDisplayConfig config = new BitmapDisplayConfig();
                        config.setBitmapMaxSize(new BitmapSize(scale, scale));
                        bitmapUtils.display(viewHolder.rightImage, path, config, new BitmapLoadCallBack<ImageView>() {
                            @Override
                            public void onLoadCompleted(ImageView imageView, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                // The view's layout params take the bitmap's own size so the
                                // bubble fits the picture, and the listener is then told the
                                // bind-time position so the host can refresh that row.
                                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                layoutParams.width = bitmap.getWidth();
                                layoutParams.height = bitmap.getHeight();
                                imageView.setImageBitmap(bitmap);
                                imageLoadListener.onImageLoaded(position);
                            }

                            @Override
                            public void onLoadFailed(ImageView imageView, String url, Drawable drawable) {

                            }
                        });
                    }
                    // The URL branch tags taps with imageType 0, the local-file branch with 3 and
                    // the received side with 1; checkImage passes the value on as actionType.
                    if (!viewHolder.rightImage.hasOnClickListeners()) {
                        viewHolder.rightImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkImage(parent.getContext(), (int) view.getTag(ResUtil.getResId(appContext, "yzc_chat_item_position", "id")), msgType, 0);
                            }
                        });
                    }
                }
            }

            //加载图标显示，load或error
            if (state == 0) {
                viewHolder.rightIconLayout.setVisibility(View.GONE);
            } else {
                viewHolder.rightIconLayout.setVisibility(View.VISIBLE);
                if (state == -1) {
                    viewHolder.rightLoadIcon.setVisibility(View.VISIBLE);
                    viewHolder.rightErrorIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.rightLoadIcon.setVisibility(View.GONE);
                    viewHolder.rightErrorIcon.setVisibility(View.VISIBLE);
                }
            }
            // Set again on every bind, so a tap resends the bean this row is currently showing,
            // while the image listeners instead read the position tag.
            viewHolder.rightErrorIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (resendListener != null) {
                        resendListener.onResend(chatBean);
                    }
                }
            });
        } else {  // 对方的聊天
            viewHolder.leftLayout.setVisibility(View.VISIBLE);
            viewHolder.rightLayout.setVisibility(View.GONE);
            bitmapUtils.display(viewHolder.leftAvatar, targetAvatarUrl, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView imageView, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    viewHolder.leftAvatar.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView imageView, String url, Drawable drawable) {

                }
            });

            // 根据消息类型判断
            if (contentType == 0) { // 文本消息
                viewHolder.leftText.setVisibility(View.VISIBLE);
                viewHolder.leftImage.setVisibility(View.GONE);
                viewHolder.leftText.setText(EmojiUtil.parseEmojiSpanString(viewHolder.leftText.getContext(),
                        content, viewHolder.leftText));
            } else {
                viewHolder.leftText.setVisibility(View.GONE);
                viewHolder.leftImage.setVisibility(View.VISIBLE);
                // Received images load content itself as the source with the same scale cap, with
                // no local-file check on this side.
                BitmapDisplayConfig config = new BitmapDisplayConfig();
                config.setBitmapMaxSize(new BitmapSize(scale, scale));
                bitmapUtils.display(viewHolder.leftImage, content, config, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.width = bitmap.getWidth();
                        layoutParams.height = bitmap.getHeight();
                        imageView.setImageBitmap(bitmap);
                        imageLoadListener.onImageLoaded(position);
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String url, Drawable drawable) {

                    }
                });
                if (!viewHolder.leftImage.hasOnClickListeners()) {
                    viewHolder.leftImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkImage(parent.getContext(), (int) view.getTag(ResUtil.getResId(appContext, "yzc_chat_item_position", "id")), msgType, 1);
                        }
                    });
                }
            }
            //加载图标显示，load或error
            if (state == 0) {
                viewHolder.leftIconLayout.setVisibility(View.GONE);
            } else {
                viewHolder.leftIconLayout.setVisibility(View.VISIBLE);
                if (state == -1) {
                    viewHolder.leftLoadIcon.setVisibility(View.VISIBLE);
                    viewHolder.leftErrorIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.leftLoadIcon.setVisibility(View.GONE);
                    viewHolder.leftErrorIcon.setVisibility(View.VISIBLE);
                }
            }
            viewHolder.leftErrorIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (resendListener != null) {
                        resendListener.onResend(chatBean);
                    }
                }
            });
        }
        // Hidden first so a recycled row drops the previous notice, then shown only when this
        // bean's notice is non-empty.
        viewHolder.noticeView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(chatBean.getNotice())) {
            viewHolder.noticeView.setVisibility(View.VISIBLE);
            viewHolder.noticeView.setText(chatBean.getNotice());
        }
        return view;

    }

    /**
     * 当有图片显示完成的时候的通知接口，用于部分更新
     */
    public interface ImageLoadListener {
        /**
         * position is the adapter position captured when the row was bound.
         */
        void onImageLoaded(int position);
    }

    /**
     * 根据图片原始大小，计算在最大范围内按比例缩放后的控件大小
     *
     * @param imageView
     * @param width
     * @param height
     * @param maxWidth
     * @param maxHeight
     */
    private void initImageRect(ImageView imageView, int width, int height, int maxWidth, int maxHeight) {
        // A non-positive image size or bound returns early and leaves the layout params unchanged.
        if (width <= 0 || height <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return;
        }
        int scaleW = maxWidth,
                scaleH = maxHeight;
        // The side with the larger ratio to its bound gets the bound and the other keeps the
        // aspect: 700x350 in 350x350 gives ratios 2 and 1, so 350x175; 200x400 gives 0.57 and
        // 1.14, so 175x350.
        if (width / (float) maxWidth > height / (float) maxHeight) {//横向超出范围
            scaleH = (int) (1.0f * maxWidth / width * height);
        } else {
            scaleW = (int) (1.0f * maxHeight / height * width);
        }
        LogUtil.d("width = " + scaleW + ", height = " + scaleH + ", scaleW = " + scaleW + ", scaleH = " + scaleH);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = scaleW;
        layoutParams.height = scaleH;
    }

    /**
     * Updates the status icon and notice of a row that is already bound; holder and position must
     * belong to the same row, since the side is picked from the bean at position.
     */
    public void setIconState(int position, ChatViewHolder viewHolder, int state, String notice) {
        // A null holder makes the call return without changes.
        if (viewHolder == null) {
            return;
        }
        View loadIcon = null, errorIcon = null;
        final ChatBean chatBean = chatBeanList.get(position);
        if (chatBean.getMsgType().equals("right")) {
            loadIcon = viewHolder.rightLoadIcon;
            errorIcon = viewHolder.rightErrorIcon;
        } else {
            loadIcon = viewHolder.leftLoadIcon;
            errorIcon = viewHolder.leftErrorIcon;
        }
        if (loadIcon == null || errorIcon == null) {
            return;
        }
        // States 1 and 2 show the error icon; 0 only makes the loading icon invisible and leaves
        // the error icon as it is; other values change nothing.
        switch (state) {
            case 1:
            case 2:
                loadIcon.setVisibility(View.GONE);
                errorIcon.setVisibility(View.VISIBLE);
                break;
            case 0:
                loadIcon.setVisibility(View.INVISIBLE);
                break;
            default:
        }
        // A notice is only shown here, never hidden, so an empty notice keeps any notice already
        // visible.
        if (!TextUtils.isEmpty(notice)) {
            viewHolder.noticeView.setVisibility(View.VISIBLE);
            viewHolder.noticeView.setText(notice);
        }
    }

    /**
     * 查看大图
     *
     * @param context   环境
     * @param position  当前点击位置
     * @param msgType   当前的消息类型(判断是否发送的消息)
     * @param imageType 只能选择3 or 0 or 1
     */
    private void checkImage(final Context context, final int position, String msgType, int imageType) {
        // The shared list is rebuilt from scratch on each tap, so entries from an earlier tap
        // never carry over.
        imagePathList.clear();
        int index = 0;
        // Collects content of every message on the same side with contentType 1 and non-empty
        // content, and sets index to the list size when the loop reaches the tapped row, after
        // that row's own add: images at rows 2 and 5 with a tap on 5 give two paths and index 2; a
        // tap on row 4 gives index 1.
        for (int i = 0; i < chatBeanList.size(); i++) {
            ChatBean chatBean = chatBeanList.get(i);
            if (chatBean.getMsgType().equals(msgType) && chatBean.getContentType() == 1 && !TextUtils.isEmpty(chatBean.getContent())) {
                LogUtil.d("check image, i = " + i);
                imagePathList.add(chatBean.getContent());
            }
            if (position == i) {
                LogUtil.d("check image, position = " + position);
                index = imagePathList.size();
            }
        }
        LogUtil.d("check image, chatBeanList.size = " + chatBeanList.size() + "\timagePathList.size = " + imagePathList.size() + "\tindex = " + index);
        // context is cast to Activity both to build the Intent and to start it, so a context that
        // is not an Activity throws ClassCastException.
        Intent intent = new Intent((Activity) context, ImageActivity.class);
        intent.putStringArrayListExtra("imagePathList", imagePathList);
        // type is always 0 from here, while actionType carries the imageType the tapped listener
        // passed.
        intent.putExtra("type", 0);
        intent.putExtra("index", index);
        intent.putExtra("actionType", imageType);
        ((Activity) context).startActivity(intent);
    }

    /**
     * Replaces any earlier listener; passing null turns resend taps off again.
     */
    public void setOnReSendClickListener(OnResendListener listener) {
        resendListener = listener;
    }

    private void loadImage(final String url, ImageView imageView) {
        ChatImageLoader.getInstance(imageView.getContext()).loadBitmaps(imageView, url, true);
    }

    /**
     * 重发接口
     */
    public interface OnResendListener {
        void onResend(ChatBean chatBean);
    }

    /**
     * Holds every child view of one row, looked up by resource name through getViewId once at
     * inflation. Views for both sides exist in every row, and getView switches which side's layout
     * is visible.
     */
    public class ChatViewHolder {
        private final TextView timeView;
        private final TextView noticeView;
        private final RelativeLayout leftLayout;
        private final RelativeLayout rightLayout;

        private final ImageView leftAvatar;
        private final ImageView rightAvatar;

        private final TextView leftText;
        private final TextView rightText;

        private final ImageView leftImage;
        private final ImageView rightImage;

        private final LoadIcon leftLoadIcon;
        private final LoadIcon rightLoadIcon;
        private final ImageView leftErrorIcon;
        private final ImageView rightErrorIcon;

        private final FrameLayout leftIconLayout;
        private final FrameLayout rightIconLayout;

        public ChatViewHolder(View view) {
            timeView = (TextView) view.findViewById(getViewId(view.getContext(), "yzc_chat_time"));
            noticeView = (TextView) view.findViewById(getViewId(view.getContext(), "yzc_chat_notice"));

            leftLayout = (RelativeLayout) view.findViewById(getViewId(view.getContext(), "yzc_chat_msg_left"));
            rightLayout = (RelativeLayout) view.findViewById(getViewId(view.getContext(), "yzc_chat_msg_right"));

            leftAvatar = (ImageView) view.findViewById(getViewId(view.getContext(), "yzc_chat_avatar_left"));
            rightAvatar = (ImageView) view.findViewById(getViewId(view.getContext(), "yzc_chat_avatar_right"));

            leftText = (TextView) view.findViewById(getViewId(view.getContext(), "yzc_chat_msg_text_left"));
            rightText = (TextView) view.findViewById(getViewId(view.getContext(), "yzc_chat_msg_text_right"));

            leftImage = (ImageView) view.findViewById(getViewId(view.getContext(), "yzc_chat_msg_image_left"));
            rightImage = (ImageView) view.findViewById(getViewId(view.getContext(), "yzc_chat_msg_image_right"));

            leftLoadIcon = (LoadIcon) view.findViewById(getViewId(view.getContext(), "yzc_chat_icon_load_left"));
            rightLoadIcon = (LoadIcon) view.findViewById(getViewId(view.getContext(), "yzc_chat_icon_load_right"));
            leftErrorIcon = (ImageView) view.findViewById(getViewId(view.getContext(), "yzc_chat_icon_error_left"));
            rightErrorIcon = (ImageView) view.findViewById(getViewId(view.getContext(), "yzc_chat_icon_error_right"));

            leftIconLayout = (FrameLayout) view.findViewById(getViewId(view.getContext(), "yzc_chat_icon_layout_left"));
            rightIconLayout = (FrameLayout) view.findViewById(getViewId(view.getContext(), "yzc_chat_icon_layout_right"));

        }
    }
}
