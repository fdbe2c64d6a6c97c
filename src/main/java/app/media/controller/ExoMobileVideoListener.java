package app.media.controller;

import android.os.Handler;
import android.view.View;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.ExoMobileChannelsActivity;

/**
 * Player event listener of ExoMobileChannelsActivity: shows the resolution once the player is
 * ready, and after an error shows the channel info for 2 s and replays the channel after 4 s.
 */
public class ExoMobileVideoListener implements b.d.a.a.m0.b_2 {
    public final ExoMobileChannelsActivity activity;

    public ExoMobileVideoListener(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // 3: player is ready, show the video resolution
        if (playbackState == 3) {
            if (activity.player != null && activity.channelResolution != null) {
                try {
                    activity.streamInfo = activity.player.o_2.p + " x " + activity.player.o_2.q;
                    activity.channelResolution.setText(activity.streamInfo);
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
        LogMessageBuilder.logValue(LogMessageBuilder.newBuilder("onPlayerError: called "), activity.playerState, "ExoMobileChannelsAct");
        if (activity.channelInfoLayout.getVisibility() == View.GONE) {
            activity.channelInfoLayout.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.channelInfoLayout.setVisibility(View.GONE);
                }
            }, 2000);
        }
        if (activity.player != null && activity.currentChannel != null)
            activity.handler.postDelayed(activity.startPlaybackRunnable, 4000);
    }

    @Override
    public void a(b.d.a.a.u0 timeline, Object manifest, int reason) {
    }
}
