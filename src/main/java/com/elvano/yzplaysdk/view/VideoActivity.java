/*
 * Plays the video named by the intent's "videoUrl" extra in a JCVideoPlayer from the
 * yzc_layout_video layout. Playback starts at once because the player's start button is clicked in
 * code, and the player is told to refit when the configuration changes.
 */
package com.elvano.yzplaysdk.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.elvano.yzplaysdk.view.base.BaseActivity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class VideoActivity extends BaseActivity {

    private JCVideoPlayer player;
    private SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("yzc_layout_video"));
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void init() {
        initView();
        initVideo();
    }

    private void initView() {
        player = (JCVideoPlayer) findViewById(getViewId("player"));
    }

    private void initVideo() {
        String videoUrl = getIntent().getStringExtra("videoUrl");

        JCVideoPlayer.setThumbImageViewScalType(ImageView.ScaleType.FIT_XY);
        player.setUp(videoUrl, null, true);
        player.ivStart.performClick();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for changes the manifest says the activity handles itself; the
        // player then recomputes its video size.
        player.onVideoSizeChanged();
    }
}
