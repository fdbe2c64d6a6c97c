// Stand-in for ExoPlayer 2.x PlaybackParameters; the code only names the type.
package com.google.android.exoplayer2;

/**
 * Carries no speed or pitch, unlike ExoPlayer's.
 */
public final class PlaybackParameters {
}
