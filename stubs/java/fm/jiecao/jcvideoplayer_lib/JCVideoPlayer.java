/*
 * Small working replacement for the JCVideoPlayer library (not served): a VideoView with a
 * thumbnail and a start button; the start button plays the URL given to setUp.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

public class JCVideoPlayer extends FrameLayout {
    private static ImageView.ScaleType thumbScaleType = ImageView.ScaleType.CENTER_CROP;

    public ImageView ivStart;
    public ImageView ivThumb;
    private final VideoView videoView;
    private String url;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ivThumb = new ImageView(context);
        ivThumb.setScaleType(thumbScaleType);
        addView(ivThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ivStart = new ImageView(context);
        ivStart.setImageResource(android.R.drawable.ic_media_play);
        addView(ivStart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Clicking start here only hides the thumbnail and the button for good and starts the
        // VideoView, with no pause or resume afterwards, unlike JCVideoPlayer, whose start button
        // switches between playing and paused.
        ivStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url == null) {
                    return;
                }
                ivThumb.setVisibility(GONE);
                ivStart.setVisibility(GONE);
                videoView.start();
            }
        });
    }

    public static void setThumbImageViewScalType(ImageView.ScaleType scaleType) {
        thumbScaleType = scaleType;
    }

    /**
     * title is shown nowhere here; ifFullScreen keeps the player filling its parent.
     */
    public void setUp(String url, String title, boolean ifFullScreen) {
        this.url = url;
        ivThumb.setScaleType(thumbScaleType);
        videoView.setVideoURI(Uri.parse(url));
    }

    public void onVideoSizeChanged() {
        videoView.requestLayout();
    }

    public VideoView getVideoView() {
        return videoView;
    }
}
