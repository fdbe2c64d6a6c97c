/*
 * Player event listener for ChannelsOneActivity that shows the video resolution once playback is
 * ready and restarts play after an error. On error it shows channelInfoLayout for two seconds and,
 * when a player and current channel exist, posts playRunnable on the activity's handler after four
 * seconds. ChannelsOnePlaybackListener then sets playState back to 0 when a frame renders.
 * Callbacks other than state change and error are empty.
 */
package app.valvatra.controller;

import android.os.Handler;
import android.view.View;

import app.common.text.util.LogMessageBuilder;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.media.valvatra.ChannelsOneActivity;

public class ChannelsOnePlayerListener implements Player.EventListener {
    public final ChannelsOneActivity activity;

    public ChannelsOnePlayerListener(ChannelsOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 3: player is ready, show the video resolution
        if (playbackState != Player.STATE_BUFFERING && playbackState == Player.STATE_READY) {
            // Both the player and resolutionText must exist; if no video format can be read, the
            // exception is caught below and the screen keeps its text.
            if (activity.player != null && activity.resolutionText != null) {
                try {
                    // Built as "<width> x <height>", for example "1280 x 720"; if reading the player
                    // throws, the previous text stays.
                    activity.resolution = activity.player.getVideoFormat().width + " x " + activity.player.getVideoFormat().height;
                    activity.resolutionText.setText(activity.resolution);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        LogMessageBuilder.logValue(LogMessageBuilder.newBuilder("onPlayerError: called "), activity.playState, "ChannelsOneActivity");
        // Unlike AdultPlayerListener, the banner shows even with no player or channel; only the
        // replay below needs both.
        if (activity.channelInfoLayout.getVisibility() == View.GONE) {
            activity.channelInfoLayout.setVisibility(View.VISIBLE);
            // The delayed step only hides the banner again; no EPG is hidden on this screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.channelInfoLayout.setVisibility(View.GONE);
                }
            }, 2000);
        }

        // The replay runs two seconds after the banner hides; each error posts another
        // playRunnable, and nothing here removes earlier posts.
        if (activity.player != null && activity.currentChannel != null)
            activity.handler.postDelayed(activity.playRunnable, 4000);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }
}
