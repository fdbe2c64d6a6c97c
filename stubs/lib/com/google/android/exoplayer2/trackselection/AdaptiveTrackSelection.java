// Stand-in for ExoPlayer 2.x trackselection.AdaptiveTrackSelection and its Factory.
package com.google.android.exoplayer2.trackselection;

public class AdaptiveTrackSelection {

    public static final class Factory {
        public Factory() {
        }
    }
}
