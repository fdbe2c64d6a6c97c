// Stand-in for ExoPlayer 2.x upstream.DefaultBandwidthMeter (obfuscated b.d.a.a.i1.p).
package b.d.a.a.i1;

public class p {
    public p() {
    }
}
