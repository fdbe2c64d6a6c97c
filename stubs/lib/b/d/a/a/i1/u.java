// Stand-in for ExoPlayer 2.x upstream.DefaultLoadErrorHandlingPolicy (obfuscated b.d.a.a.i1.u).
package b.d.a.a.i1;

public class u {
    public u() {
    }
}
