package app.valvatra.controller;

import android.util.Log;

import com.media.valvatra.ExoGridTvPlayerActivity;

/**
 * Player event listener bound to ExoGridTvPlayerActivity.
 */
public class ExoPlayerEventListener implements b.d.a.a.t0.c_2 {
	
	public final ExoGridTvPlayerActivity activity;

	public ExoPlayerEventListener(ExoGridTvPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
		
	}

	@Override
	public void a(int width, int height) {
		b.d.a.a.k1.p.a(this, width, height);
	}
	@Override
	public void b(){
		Log.e("StalkerProtocol", "play");
		// Replays the activity's current channel by its cmd. currentChannel must be non-null when
		// this runs.
		activity.playStream(activity.currentChannel.cmd);
		
	}
	

}
