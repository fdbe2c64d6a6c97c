// Stand-in for ExoPlayer 2.x ExoPlaybackException: the error handed to onPlayerError.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    /** A source error (the stream could not be opened or answered an error status). */
    public ExoPlaybackException(Throwable cause) {
        // Keeps only the cause; ExoPlayer also records an error type.
        super(cause);
    }
}
