// Stand-in for ExoPlayer 2.x DefaultRenderersFactory.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    /** Track types of the renderers it builds, by renderer index: video, audio, text, metadata, camera motion. */
    final int[] rendererTypes = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT,
            C.TRACK_TYPE_METADATA, C.TRACK_TYPE_CAMERA_MOTION};
    final int extensionRendererMode;

    /**
     * The context is ignored and the mode only stored; no renderers are built.
     */
    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
        this.extensionRendererMode = extensionRendererMode;
    }
}
