// Stand-in for ExoPlayer 2.x trackselection.TrackSelectionArray; the code only names the type.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
