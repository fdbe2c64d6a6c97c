// Stand-in for ExoPlayer 2.x upstream.DefaultLoadErrorHandlingPolicy.
package com.google.android.exoplayer2.upstream;

public class DefaultLoadErrorHandlingPolicy {
    public DefaultLoadErrorHandlingPolicy() {
    }
}
