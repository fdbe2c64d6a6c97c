// Stand-in for ExoPlayer 2.x TrackGroupArray (obfuscated b.d.a.a.e1.d0).
package b.d.a.a.e1;

public final class d0 {
    /** length */
    public final int c;
    /** the track groups */
    public final c0[] d;

    public d0(c0... trackGroups) {
        this.d = trackGroups;
        this.c = trackGroups.length;
    }
}
