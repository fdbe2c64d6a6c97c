package app.valvatra.controller;

import android.util.Log;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.media.valvatra.ChannelsOneActivity;

/**
 * Video listener of ChannelsOneActivity: a rendered first frame resets playState.
 */
public class ChannelsOnePlaybackListener implements SimpleExoPlayer.VideoListener {
    public final ChannelsOneActivity activity;

    public ChannelsOnePlaybackListener(ChannelsOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.e("ChannelsOneActivity", "play");
        // Called on the first rendered frame: replaying here would restart the stream on every
        // first frame, so only playState is reset.
        activity.playState = 0;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }
}
