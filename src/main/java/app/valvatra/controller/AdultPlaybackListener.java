/*
 * Video listener bound to one AdultActivity; of its three callbacks only onRenderedFirstFrame
 * acts, and surface or video size changes are ignored.
 */
package app.valvatra.controller;

import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.media.valvatra.AdultActivity;

public class AdultPlaybackListener implements SimpleExoPlayer.VideoListener {
    public final AdultActivity activity;

    public AdultPlaybackListener(AdultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    /**
     * The first rendered frame hides videoViewLayout.
     */
    @Override
    public void onRenderedFirstFrame() {
        Log.e("AdultActivity", "play");
        // videoViewLayout can be null here, so the check keeps the callback from throwing;
        // AdultPlayerListener hides the same view when playback becomes ready.
        if (activity.videoViewLayout != null)
            activity.videoViewLayout.setVisibility(View.GONE);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

}
