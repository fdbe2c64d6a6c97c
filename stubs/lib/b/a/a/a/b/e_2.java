// Stand-in for android-youtube-player's PlayerConstants.PlayerState (obfuscated b.a.a.a.b.e_2): the states the
// code compares by name.
package b.a.a.a.b;

public enum e_2 {
    ENDED,
    PLAYING,
    PAUSED
}
