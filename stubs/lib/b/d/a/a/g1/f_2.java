// Stand-in for ExoPlayer 2.x trackselection.MappingTrackSelector (obfuscated b.d.a.a.g1.f_2) and its
// MappedTrackInfo (f_2.a).
package b.d.a.a.g1;

public abstract class f_2 {

    /** MappedTrackInfo */
    public static final class a {
        /** rendererCount */
        public final int a;
        /** rendererTrackGroups, by renderer index */
        public final b.d.a.a.e1.d0[] c;

        public a(b.d.a.a.e1.d0[] rendererTrackGroups) {
            this.c = rendererTrackGroups;
            this.a = rendererTrackGroups.length;
        }
    }
}
