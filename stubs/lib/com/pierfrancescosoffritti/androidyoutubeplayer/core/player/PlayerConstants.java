// Stand-in for android-youtube-player's com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants:
// PlayerState holds the states the code compares by name.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public class PlayerConstants {

    public enum PlayerState {
        ENDED,
        PLAYING,
        PAUSED
    }
}
