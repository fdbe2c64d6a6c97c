package app.valvatra.controller;

import android.util.Log;

import com.media.valvatra.ChannelsOneActivity;

/**
 * Video listener of ChannelsOneActivity: a rendered first frame resets playState.
 */
public class ChannelsOnePlaybackListener implements b.d.a.a.t0.c_2 {
    public final ChannelsOneActivity activity;

    public ChannelsOnePlaybackListener(ChannelsOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int width, int height) {
        b.d.a.a.k1.p.a(this, width, height);
    }

    @Override
    public void b() {
        Log.e("ChannelsOneActivity", "play");
        // b() is the first rendered frame: replaying here would restart the stream on every
        // first frame, so only playState is reset.
        activity.playState = 0;
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }
}
