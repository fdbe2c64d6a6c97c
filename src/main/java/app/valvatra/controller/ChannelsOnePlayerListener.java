package app.valvatra.controller;

import android.os.Handler;
import android.view.View;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.ChannelsOneActivity;

/**
 * Player listener for ChannelsOneActivity; only the state-change and error callbacks do anything.
 */
public class ChannelsOnePlayerListener implements b.d.a.a.m0.b_2 {
    public final ChannelsOneActivity activity;

    public ChannelsOnePlayerListener(ChannelsOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // 3: player is ready, show the video resolution
        if (playbackState != 2 && playbackState == 3) {
            if (activity.player != null && activity.resolutionText != null) {
                try {
                    // Built as "<p> x <q>", for example "1280 x 720"; if reading the player
                    // throws, the previous text stays.
                    activity.sourceTitle = activity.player.o_2.p + " x " + activity.player.o_2.q;
                    activity.resolutionText.setText(activity.sourceTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void a() {

    }

    @Override
    public void a(int i) {

    }

    @Override
    public void a(b.d.a.a.e1.d0 trackGroups, b.d.a.a.g1.k trackSelections) {

    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void b(int repeatMode) {

    }

    @Override
    public void b(boolean shuffleModeEnabled) {

    }

    @Override
    public void a(b.d.a.a.k0 playbackParameters) {

    }

    @Override
    public void a(b.d.a.a.v error) {
        // Logs the current playState with the error notice under the activity's tag.
        LogMessageBuilder.logValue(LogMessageBuilder.newBuilder("onPlayerError: called "), activity.playState, "ChannelsOneActivity");
        // The overlay is shown for 2 s even without a player, and only if it was hidden.
        if (activity.channelInfoLayout.getVisibility() == View.GONE) {
            activity.channelInfoLayout.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.channelInfoLayout.setVisibility(View.GONE);
                }
            }, 2000);
        }

        // Unlike the overlay, playRunnable is scheduled after 4 s only when both a player and a
        // channel exist.
        if (activity.player != null && activity.currentChannel != null)
            activity.handler.postDelayed(activity.playRunnable, 4000);
    }

    @Override
    public void a(b.d.a.a.u0 timeline, Object manifest, int reason) {

    }
}
