// Stand-in for ExoPlayer 2.x Format, with the fields the code reads.
package com.google.android.exoplayer2;

public final class Format {
    /** -1 if unknown */
    public final int bitrate;
    public final String sampleMimeType;
    public final int width;
    public final int height;
    public final String language;

    public Format(String sampleMimeType, int bitrate, int width, int height, String language) {
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
    }
}
