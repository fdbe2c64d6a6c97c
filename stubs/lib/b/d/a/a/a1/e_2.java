// Stand-in for ExoPlayer 2.x extractor.DefaultExtractorsFactory (obfuscated b.d.a.a.a1.e_2).
package b.d.a.a.a1;

public class e_2 {
    private int tsExtractorFlags;

    public e_2() {
    }

    /** setTsExtractorFlags */
    public e_2 a(int flags) {
        this.tsExtractorFlags = flags;
        return this;
    }
}
