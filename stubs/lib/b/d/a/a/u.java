// Stand-in for ExoPlayer 2.x DefaultRenderersFactory (obfuscated b.d.a.a.u).
package b.d.a.a;

import android.content.Context;

public class u {
    /** Track types of the renderers it builds, by renderer index: video, audio, text, metadata, camera motion. */
    final int[] rendererTypes = {2, 1, 3, 4, 5};
    final int extensionRendererMode;

    public u(Context context, int extensionRendererMode) {
        this.extensionRendererMode = extensionRendererMode;
    }
}
