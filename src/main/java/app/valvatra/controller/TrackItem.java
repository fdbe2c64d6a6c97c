/*
 * Mutable holder whose public fields are set once by the constructor and can be changed later.
 * Nothing here checks them, so trackGroups may be null and index is not checked against it.
 */
package app.valvatra.controller;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * One audio, video or text track of the playing stream: its index, the track groups of its
 * renderer, the renderer index and the label shown for it.
 */
public class TrackItem {
    public int index;
    public TrackGroupArray trackGroups;
    public int rendererIndex;
    public String label;

    public TrackItem(int index, TrackGroupArray trackGroups, int rendererIndex, String label) {
        this.index = index;
        this.trackGroups = trackGroups;
        this.rendererIndex = rendererIndex;
        this.label = label;
    }
}
