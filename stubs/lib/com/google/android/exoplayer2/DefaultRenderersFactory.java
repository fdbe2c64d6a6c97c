// Stand-in for ExoPlayer 2.x DefaultRenderersFactory.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    /** Track types of the renderers it builds, by renderer index: video, audio, text, metadata, camera motion. */
    final int[] rendererTypes = {2, 1, 3, 4, 5};
    final int extensionRendererMode;

    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
        this.extensionRendererMode = extensionRendererMode;
    }
}
