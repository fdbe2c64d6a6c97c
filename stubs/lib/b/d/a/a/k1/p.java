// Stand-in for ExoPlayer 2.x video.VideoListener (obfuscated b.d.a.a.k1.p).
package b.d.a.a.k1;

public interface p {

    /** onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio) */
    default void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    /** onSurfaceSizeChanged(width, height) */
    default void a(int width, int height) {
    }

    /** onRenderedFirstFrame() */
    default void b() {
    }

    /** The default body of onSurfaceSizeChanged, callable from an override: it does nothing. */
    static void a(p self, int width, int height) {
    }
}
