// Stand-in for ExoPlayer 2.x trackselection.AdaptiveTrackSelection (obfuscated b.d.a.a.g1.b_2) and its
// Factory (b_2.d_2).
package b.d.a.a.g1;

public class b_2 {

    public static final class d_2 {
        public d_2() {
        }
    }
}
