// Stand-in for ExoPlayer 2.x extractor.DefaultExtractorsFactory.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
    private int tsExtractorFlags;

    public DefaultExtractorsFactory() {
    }

    /**
     * The flags are stored but never passed to any extractor.
     */
    public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
        this.tsExtractorFlags = flags;
        return this;
    }
}
