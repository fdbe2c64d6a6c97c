// Stand-in for ExoPlayer 2.x trackselection.DefaultTrackSelector (obfuscated b.d.a.a.g1.d_2).
package b.d.a.a.g1;

public class d_2 extends f_2 {
    public d_2(b_2.d_2 trackSelectionFactory) {
    }
}
