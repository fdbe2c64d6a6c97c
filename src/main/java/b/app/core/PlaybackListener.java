/*
 * Reacts only to the first rendered frame, hiding the activity's video layout once a picture is on
 * screen; the size callbacks do nothing.
 */
package b.app.core;

import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.media.valvatra.XExoPlayerM3UActivity;

/**
 * Video listener of XExoPlayerM3UActivity: the first rendered frame hides the video layout.
 */
public class PlaybackListener implements SimpleExoPlayer.VideoListener {
    public final XExoPlayerM3UActivity activity;

    public PlaybackListener(XExoPlayerM3UActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onRenderedFirstFrame() {
        // When the activity has no video layout set, nothing is hidden.
        if (activity.videoViewLayout != null)
            activity.videoViewLayout.setVisibility(View.GONE);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }
}
