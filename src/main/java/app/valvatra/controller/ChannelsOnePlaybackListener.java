package app.valvatra.controller;

import android.util.Log;

import com.media.valvatra.ChannelsOneActivity;

/**
 * Listener that restarts playback for ChannelsOneActivity.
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
        // playState is reset to 0 before replaying the URL held by trackSelector.
        activity.playState = 0;
        activity.playChannel(activity.trackSelector.streamUrl);
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }
}
