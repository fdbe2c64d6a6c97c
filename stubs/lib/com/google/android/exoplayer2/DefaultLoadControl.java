// Stand-in for ExoPlayer 2.x DefaultLoadControl.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
    /**
     * Holds no buffering limits, unlike ExoPlayer's load control.
     */
    public DefaultLoadControl() {
    }
}
