/*
 * Resets the activity's playerState to 0 when ExoPlayer draws the first video frame, and ignores
 * surface and video size changes; the player error log prints that same field.
 */
package app.media.controller;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.media.valvatra.ExoMobileChannelsActivity;

/**
 * Video listener of ExoMobileChannelsActivity: a rendered first frame resets playerState.
 */
public class ExoMobilePlaybackListener implements SimpleExoPlayer.VideoListener {
    public final ExoMobileChannelsActivity activity;

    public ExoMobilePlaybackListener(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onRenderedFirstFrame() {
        // Writes the activity's field directly; this listener never reads it back.
        activity.playerState = 0;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }
}
