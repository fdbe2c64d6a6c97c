// Stand-in for ExoPlayer 2.x DefaultLoadControl (obfuscated b.d.a.a.s).
package b.d.a.a;

public class s {
    public s() {
    }
}
