package app.media.controller;

import com.media.valvatra.ExoMobileChannelsActivity;

/**
 * Video listener of ExoMobileChannelsActivity: a rendered first frame resets playerState.
 */
public class ExoMobileEventListener implements b.d.a.a.t0.c_2 {
    public final ExoMobileChannelsActivity activity;

    public ExoMobileEventListener(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int width, int height) {
        b.d.a.a.k1.p.a(this, width, height);
    }

    @Override
    public void b() {
        activity.playerState = 0;
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }
}
