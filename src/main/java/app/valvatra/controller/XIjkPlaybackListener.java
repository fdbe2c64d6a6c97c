/*
 * ExoPlayer video callbacks for XIjkPlayerActivity. Size changes are ignored, and every first
 * rendered frame makes the activity play its currentChannel again.
 */
package app.valvatra.controller;

import android.util.Log;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.media.valvatra.XIjkPlayerActivity;

/**
 * Video listener bound to XIjkPlayerActivity.
 */
public class XIjkPlaybackListener implements SimpleExoPlayer.VideoListener {
	
	public final XIjkPlayerActivity activity;

	public XIjkPlaybackListener(XIjkPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
		
	}

	@Override
	public void onSurfaceSizeChanged(int width, int height) {
	}
	@Override
	public void onRenderedFirstFrame(){
		// Logged at error level under the tag StalkerProtocol each time this runs.
		Log.e("StalkerProtocol", "play");
		// Replays the activity's current channel. currentChannel must be non-null when
		// this runs.
		activity.playChannel(activity.currentChannel);
		
	}
	

}
