// Stand-in for ExoPlayer 2.x Timeline; the code only names the type.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
