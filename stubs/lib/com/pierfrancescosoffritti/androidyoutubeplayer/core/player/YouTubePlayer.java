// Stand-in for android-youtube-player's com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer:
// the members the code calls.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public interface YouTubePlayer {

    void loadVideo(String videoId, float startSeconds);

    void play();

    void pause();
}
