// Stand-in for android-youtube-player's
// com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener: every
// callback does nothing unless overridden.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

public abstract class AbstractYouTubePlayerListener {

    public void onReady(YouTubePlayer youTubePlayer) {
    }

    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
    }

    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
    }

    public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
    }
}
