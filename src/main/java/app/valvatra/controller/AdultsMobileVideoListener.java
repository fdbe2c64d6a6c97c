/*
 * Once the first video frame of AdultsMobileActivity's player is rendered, a single "play" line is
 * logged at error level under that activity's name. Surface and video size changes are ignored.
 */
package app.valvatra.controller;

import android.util.Log;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.media.valvatra.AdultsMobileActivity;

/**
 * Video listener of AdultsMobileActivity; it only logs the first rendered frame.
 */
public class AdultsMobileVideoListener implements SimpleExoPlayer.VideoListener {
    public final AdultsMobileActivity activity;

    public AdultsMobileVideoListener(AdultsMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.e("AdultsMobileActivity", "play");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }
}
