// Stand-in for ExoPlayer 2.x ExoPlaybackException (obfuscated b.d.a.a.v): the error handed to onPlayerError.
package b.d.a.a;

public final class v extends Exception {

    /** A source error (the stream could not be opened or answered an error status). */
    public v(Throwable cause) {
        super(cause);
    }
}
