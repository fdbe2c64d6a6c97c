package b.app.core;

import android.view.View;

import com.media.valvatra.XExoPlayerM3UActivity;

/**
 * Video listener of XExoPlayerM3UActivity: the first rendered frame hides the video layout.
 */
public class PlayerEventListener implements b.d.a.a.t0.c_2 {
    public final XExoPlayerM3UActivity activity;

    public PlayerEventListener(XExoPlayerM3UActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int width, int height) {
        b.d.a.a.k1.p.a(this, width, height);
    }

    @Override
    public void b() {
        if (activity.videoViewLayout != null)
            activity.videoViewLayout.setVisibility(View.GONE);
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }
}
