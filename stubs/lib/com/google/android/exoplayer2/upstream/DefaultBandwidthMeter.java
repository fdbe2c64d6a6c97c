// Stand-in for ExoPlayer 2.x upstream.DefaultBandwidthMeter.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
    /**
     * Measures no bandwidth, unlike ExoPlayer's meter.
     */
    public DefaultBandwidthMeter() {
    }
}
