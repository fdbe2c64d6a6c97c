// Stand-in for ExoPlayer 2.x Format (obfuscated b.d.a.a.c0), with the fields the code reads.
package b.d.a.a;

public final class c0 {
    /** bitrate (-1 if unknown) */
    public final int g;
    /** sampleMimeType */
    public final String k;
    /** width */
    public final int p;
    /** height */
    public final int q;
    /** language */
    public final String C;

    public c0(String sampleMimeType, int bitrate, int width, int height, String language) {
        this.k = sampleMimeType;
        this.g = bitrate;
        this.p = width;
        this.q = height;
        this.C = language;
    }
}
