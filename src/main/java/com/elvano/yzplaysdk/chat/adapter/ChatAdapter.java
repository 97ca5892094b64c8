/*
 * Binds a list of chat messages to recycled list rows. Each message is drawn on the right or left
 * side by its message type, either as emoji-parsed text or as a rounded image loaded through
 * BitmapUtils. getView reads each ChatBean and shows a timestamp after gaps over five minutes. It
 * also sets the avatar, image, send-state icons and notice line, and wires the error icon to the
 * resend listener. Tapping an image calls checkImage, which gathers the image paths of all
 * messages on the same side and opens ImageActivity. setIconState lets callers update the icons of
 * a row that is already bound.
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
import android.widget.ListView;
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
import com.elvano.yzplaysdk.util.image.ChatImageLoader;
import com.elvano.yzplaysdk.view.ImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BasicAdapter {

	/**
	 * Holds the caller's list itself, not a copy, and item ids are plain positions, so ids shift
	 * when items are inserted or removed.
	 */
	private List<ChatBean> chatBeanList;
	private final String targetAvatarUrl;
	private final String mineAvatarUrl;
	/**
	 * Application context used only for resource-id lookups; inflation and Activity launching use
	 * the parent view's context.
	 */
	private Context appContext;

	/**
	 * Scratch list reused by checkImage; it is cleared and refilled on each tap before being put
	 * in the Intent.
	 */
	private ArrayList<String> imagePathList;
	private BitmapUtils bitmapUtils;
	private OnResendListener resendListener;
	private ImageLoadListener imageLoadListener;

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private final int TYPE_PATH = 0;
	private final int TYPE_URL = 1;
	/**
	 * Pixel bound for chat images: decoded bitmaps are capped at 350 by 350, and initImageRect
	 * fits view sizes into the same box.
	 */
	private final int scale = 350;

	/**
	 * imageLoadListener is called without a null check after each successful chat-image load, so
	 * it must be non-null whenever an image message is shown.
	 */
	public ChatAdapter(Context context, List<ChatBean> list, String targetAvatarUrl, String mineAvatarUrl,
			ImageLoadListener imageLoadListener) {
		appContext = context.getApplicationContext();
		this.chatBeanList = list;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		LogUtil.d("chat adapter init item : " + position + "\nbeanList count = " + chatBeanList.size());
		final ChatViewHolder viewHolder;
		View view;
		final ChatBean chatBean = chatBeanList.get(position);
		String content = chatBean.getContent();
		long time = chatBean.getTime();

		// 0 : normal, -1 : loading, otherwise : error
		int state = chatBean.getState();
		// content type, 0 : text, 1 : image
		int contentType = chatBean.getContentType();
		final String msgType = chatBean.getMsgType();
		// A new row stores its holder as the plain tag and recycled rows reuse it, so each view
		// touched below is set on every path to avoid stale state from an earlier message.
		if (convertView == null) {
			view = View.inflate(parent.getContext(), getLayoutId(parent.getContext(), "yzc_chat_view_msg"), null);
			viewHolder = new ChatViewHolder(view);
			view.setTag(viewHolder);
			// Keyed tag holding the position the row was inflated for; recycling does not change
			// it.
			view.setTag(ResUtil.getResId(appContext, "yzc_chat_item_position", "id"), position);
		} else {
			view = convertView;
			viewHolder = (ChatViewHolder) view.getTag();
		}

		// 重置
		// Rows are recycled and images load asynchronously, so old bitmaps are cleared before new
		// loads start.
		viewHolder.leftImage.setImageBitmap(null);
		viewHolder.rightImage.setImageBitmap(null);
		viewHolder.rightAvatar.setImageBitmap(null);

		// show time view
		// if first 0, show time view
		if (position == 0) {
			showTimeView(viewHolder, time);
		} else { // if (time - lastTime) > 5min, show time view
			// For example, 10:00:00 followed by 10:06:00 differ by 360000 ms, which is over the
			// 300000 limit, so the time shows; a four-minute gap hides it.
			long lastTime = chatBeanList.get(position - 1).getTime();
			if ((time - lastTime) > 300000L) {
				showTimeView(viewHolder, time);
			} else {
				viewHolder.timeView.setVisibility(View.GONE);
			}
		}

		// Only the exact string "right" selects the own side; any other message type is drawn on
		// the left.
		if (msgType.equals("right")) {
			viewHolder.leftLayout.setVisibility(View.GONE);
			viewHolder.rightLayout.setVisibility(View.VISIBLE);
			// Avatars reload on every bind, and a failed load falls back to the default avatar
			// mipmap.
			bitmapUtils.display(viewHolder.rightAvatar, mineAvatarUrl, new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap,
						BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
					viewHolder.rightAvatar.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
					imageView.setImageResource(
							ResUtil.getMipmapId(imageView.getContext(), "yzc_chat_avatar_def"));
				}
			});
			if (contentType == 0) {
				viewHolder.rightText.setVisibility(View.VISIBLE);
				viewHolder.rightImage.setVisibility(View.GONE);
				viewHolder.rightText.setText(EmojiUtil.parseEmojiSpanString(viewHolder.rightText.getContext(), content, viewHolder.rightText));
			} else {
				viewHolder.rightText.setVisibility(View.GONE);
				viewHolder.rightImage.setVisibility(View.VISIBLE);
				// Own images are sized before loading, from the width and height stored in the
				// bean, so the row has its final height before the bitmap arrives.
				initImageRect(viewHolder.rightImage, chatBean.getWidth(), chatBean.getHeight(), scale, scale);
				LogUtil.d("send image , width = " + viewHolder.leftImage.getMeasuredWidth() + " height = " + viewHolder.leftImage.getMeasuredHeight());
				// For own images, content is a local file path; when that file is gone, the bean's
				// remote image URL is loaded instead.
				File file = new File(content);
				if (!file.exists()) {
					content = chatBean.getImageUrl();
				}
				BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
				displayConfig.setBitmapMaxSize(new BitmapSize(scale, scale));
				// Decoding is capped at 350 by 350; on failure the view stays cleared by the reset
				// above.
				bitmapUtils.display(viewHolder.rightImage, content, displayConfig, new BitmapLoadCallBack<ImageView>() {

					@Override
					public void onLoadCompleted(ImageView view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
						RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
						drawable.setCornerRadius(30);
						view.setImageDrawable(drawable);
						imageLoadListener.onImageLoaded(position);
					}

					@Override
					public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

					}
				});
				// The listener is added once per image view; checkImage finds the tapped row from
				// the view itself, so a recycled view still opens at its current message.
				if (!viewHolder.rightImage.hasOnClickListeners()) {
					viewHolder.rightImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							checkImage(parent.getContext(), v, msgType, 0);
						}
					});
				}
			}

			// State 0 hides the whole icon frame; the other states show the frame with exactly one
			// of the two icons.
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

			// The listener is replaced on every bind so the click resends the bean now shown in
			// this recycled row, not an earlier one.
			viewHolder.rightErrorIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (resendListener != null) {
						resendListener.onResend(chatBean);
					}
				}
			});

		} else {
			viewHolder.leftLayout.setVisibility(View.VISIBLE);
			viewHolder.rightLayout.setVisibility(View.GONE);
			bitmapUtils.display(viewHolder.leftAvatar, targetAvatarUrl, new
					BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap,
						                            BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
							viewHolder.leftAvatar.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
							imageView.setImageResource(ResUtil.getMipmapId(imageView.getContext(),
									"yzc_chat_avatar_def"));
						}
					}
			);
			if (contentType == 0) {
				viewHolder.leftText.setVisibility(View.VISIBLE);
				viewHolder.leftImage.setVisibility(View.GONE);
				viewHolder.leftText.setText(EmojiUtil.parseEmojiSpanString(viewHolder.leftText.getContext(), content, viewHolder.leftText));
			} else {
				viewHolder.leftText.setVisibility(View.GONE);
				viewHolder.leftImage.setVisibility(View.VISIBLE);
				BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
				displayConfig.setBitmapMaxSize(new BitmapSize(scale, scale));
				// Incoming images load straight from content with no local-file fallback, and
				// their view size is set only once the bitmap is decoded.
				bitmapUtils.display(viewHolder.leftImage, content, displayConfig, new BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
						// These start from the decoded size; initImageRect then refits them into
						// the 350 box whenever both bitmap sides are positive.
						ViewGroup.LayoutParams params = view.getLayoutParams();
						params.width = bitmap.getWidth();
						params.height = bitmap.getHeight();
						RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
						drawable.setCornerRadius(30);
						initImageRect(viewHolder.leftImage, bitmap.getWidth(), bitmap.getHeight(), scale, scale);
						view.setImageDrawable(drawable);
						imageLoadListener.onImageLoaded(position);
					}

					@Override
					public void onLoadFailed(ImageView view, String s, Drawable drawable) {
						view.setImageResource(ResUtil.getMipmapId(view.getContext(), "yzc_chat_image_failed"));
					}
				});
				if (!viewHolder.leftImage.hasOnClickListeners()) {
					viewHolder.leftImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							checkImage(parent.getContext(), v, msgType, 1);
						}
					});
				}
				ViewGroup.LayoutParams params = viewHolder.leftImage.getLayoutParams();
				LogUtil.d("chat image, width = " + params.width + ", height = " + params.height);

			}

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
				public void onClick(View view) {
					if (resendListener != null) {
						resendListener.onResend(chatBean);
					}
				}
			});
		}
		// The notice is hidden first because a recycled row may still show the previous message's
		// notice.
		viewHolder.noticeView.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(chatBean.getNotice())) {
			viewHolder.noticeView.setVisibility(View.VISIBLE);
			viewHolder.noticeView.setText(chatBean.getNotice());
		}
		return view;
	}

	/**
	 * Fits a w by h image into maxW by maxH while keeping its aspect ratio, filling the box on the
	 * side with the larger ratio, so small images are enlarged too. Nothing changes unless all
	 * four values are positive.
	 */
	private void initImageRect(ImageView view, int w, int h, int maxW, int maxH) {
		if (w > 0 && h > 0 && maxW > 0 && maxH > 0) {
			float scaleW = maxW;
			float scaleH = maxH;
			int width = maxW;
			int height = maxH;
			// Example with a 350 box: 700x350 gives ratios 2 and 1, so width is 350 and height is
			// 350/700*350 = 175. A 200x400 image gives 0.57 and 1.14, so height is 350 and width
			// is 175. A 100x50 image becomes 350x175.
			if (w / scaleW > h / scaleH) {
				// 宽度比例更大，满足宽度
				height = (int) (scaleW * 1.0F / w * h);
			} else {
				// 高度比例更大，满足高度
				width = (int) (scaleH * 1.0F / h * w);
			}
			LogUtil.d("width = " + width + ", height = " + height + ", scaleW = " + width + ", scaleH = " + height);
			// The existing LayoutParams are changed in place, so the new size applies on the
			// view's next layout pass.
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = width;
			params.height = height;
		}
	}

	/**
	 * Updates the send-state icons of an on-screen row without a full rebind. The side comes from
	 * the message at position, so position must index chatBeanList, and a null holder is ignored.
	 */
	public void setIconState(int position, ChatViewHolder viewHolder, int state, String notice) {
		if (viewHolder == null) {
			return;
		}
		View loadIcon;
		View errorIcon;
		if (chatBeanList.get(position).getMsgType().equals("right")) {
			loadIcon = viewHolder.rightLoadIcon;
			errorIcon = viewHolder.rightErrorIcon;
		} else {
			loadIcon = viewHolder.leftLoadIcon;
			errorIcon = viewHolder.leftErrorIcon;
		}
		if (loadIcon != null && errorIcon != null) {
			// Only states 1 and 2 switch to the error icon; any other nonzero state leaves both
			// icons as they are.
			if (state != 0) {
				if (state == 1 || state == 2) {
					loadIcon.setVisibility(View.GONE);
					errorIcon.setVisibility(View.VISIBLE);
				}
			} else {
				// State 0 makes the spinner INVISIBLE, which keeps its space, and leaves the error
				// icon untouched.
				loadIcon.setVisibility(View.INVISIBLE);
			}
			// An empty notice leaves the current notice text and visibility unchanged.
			if (!TextUtils.isEmpty(notice)) {
				viewHolder.noticeView.setVisibility(View.VISIBLE);
				viewHolder.noticeView.setText(notice);
			}
		}
	}

	/**
	 * type goes into the Intent as actionType: the right-side image passes 0 and the left-side
	 * image passes 1. context is cast to Activity, so it must be one.
	 */
	private void checkImage(Context context, View view, String msgType, int type) {
		// find listView
		View viewParent = (View) view.getParent().getParent().getParent().getParent();
		ListView listView = (ListView) viewParent.getParent();
		int position = listView.getPositionForView(viewParent);
		imagePathList.clear();
		int index = 0;
		// Collects each non-empty image content on the same side in list order, and index becomes
		// the count collected up to and including the tapped row. For example, with images on rows
		// 1, 3 and 5 and a tap on row 3, the list holds three paths and index is 2.
		for (int i = 0; i < chatBeanList.size(); i++) {
			ChatBean temp = chatBeanList.get(i);
			if (temp.getMsgType().equals(msgType)) {
				if (temp.getContentType() == 1)
					if (!TextUtils.isEmpty(temp.getContent())) {
						LogUtil.d("check image, i = " + i);
						imagePathList.add(temp.getContent());
					}
			}
			if (position == i) {
				LogUtil.d("check image, position = " + position);
				index = imagePathList.size();
			}
		}
		LogUtil.d("check image, chatBeanList.size = " + chatBeanList.size() + "\timagePathList.size = " + imagePathList.size() + "\tindex = " + index);
		Activity activity = (Activity) context;
		Intent intent = new Intent(activity, ImageActivity.class);
		intent.putStringArrayListExtra("imagePathList", imagePathList);
		intent.putExtra("type", TYPE_PATH);
		intent.putExtra("index", index);
		intent.putExtra("actionType",type);
		activity.startActivity(intent);
	}


	/**
	 * The time shows only for a positive timestamp that TimeUtil turns into a non-empty string, so
	 * a zero time hides the line even on the first row.
	 */
	private void showTimeView(ChatViewHolder viewHolder, long time) {
		if (time > 0) {
			viewHolder.timeView.setVisibility(View.VISIBLE);
			String timeStr = TimeUtil.getChatTimeStr(time);

			if (!TextUtils.isEmpty(timeStr)) {
				viewHolder.timeView.setText(timeStr);
			} else {
				viewHolder.timeView.setVisibility(View.GONE);
			}
		} else {
			viewHolder.timeView.setVisibility(View.GONE);
		}
	}

	public void setOnResendClickListener(OnResendListener listener) {
		this.resendListener = listener;
	}

	private void loadImage(String path, ImageView imageView) {
		ChatImageLoader.getInstance(imageView.getContext()).loadBitmaps(imageView, path, true);
	}

	/**
	 * Receives the row position each time a chat image, not an avatar, finishes loading.
	 */
	public interface ImageLoadListener {
		void onImageLoaded(int currCount);
	}

	/**
	 * Receives the message whose error icon was tapped; with no listener set, taps do nothing.
	 */
	public interface OnResendListener {
		void onResend(ChatBean chatBean);
	}

	/**
	 * Holds one row's views, looked up once per inflated row.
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

		/**
		 * Ids are resolved by resource name at runtime, so each name here must match an id in the
		 * row layout.
		 */
		public ChatViewHolder(View view) {
			timeView = (TextView) view.findViewById(getViewId(view.getContext(), "yzc_chat_time"));
			noticeView = (TextView) view.findViewById(getViewId(view.getContext(), "yzc_chat_notice"));
			// left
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
			leftIconLayout = (FrameLayout) view.findViewById(getViewId(view.getContext(),
					"yzc_chat_icon_layout_left"));
			rightIconLayout = (FrameLayout) view.findViewById(getViewId(view.getContext(),
					"yzc_chat_icon_layout_right"));
		}
	}
}
