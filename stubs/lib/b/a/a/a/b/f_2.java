// Stand-in for android-youtube-player's YouTubePlayer (obfuscated b.a.a.a.b.f_2): the members the code calls.
package b.a.a.a.b;

public interface f_2 {

    /** loadVideo(videoId, startSeconds) */
    void a(String videoId, float startSeconds);

    /** play() */
    void b();

    void pause();
}
