// Stand-in for ExoPlayer 2.x source.hls.DefaultHlsExtractorFactory (obfuscated b.d.a.a.e1.i0.f_2).
package b.d.a.a.e1.i0;

public class f_2 {
    public f_2() {
    }
}
