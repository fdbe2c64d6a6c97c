// Stand-in for ExoPlayer 2.x source.hls.DefaultHlsExtractorFactory.
package com.google.android.exoplayer2.source.hls;

public class DefaultHlsExtractorFactory {
    public DefaultHlsExtractorFactory() {
    }
}
