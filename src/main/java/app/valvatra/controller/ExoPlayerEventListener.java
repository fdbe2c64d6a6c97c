package app.valvatra.controller;

import android.util.Log;

import com.media.valvatra.XIjkPlayerActivity;

/**
 * Player event listener bound to XIjkPlayerActivity.
 */
public class ExoPlayerEventListener implements b.d.a.a.t0.c_2 {
	
	public final XIjkPlayerActivity activity;

	public ExoPlayerEventListener(XIjkPlayerActivity activity) {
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
		// Replays the activity's current channel. currentChannel must be non-null when
		// this runs.
		activity.playChannel(activity.currentChannel);
		
	}
	

}
