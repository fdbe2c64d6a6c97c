package app.valvatra.controller;

/**
 * One audio, video or text track of the playing stream: its index, the track groups of its
 * renderer, the renderer index and the label shown for it.
 */
public class TrackItem {
    public int index;
    public b.d.a.a.e1.d0 trackGroups;
    public int rendererIndex;
    public String label;

    public TrackItem(int index, b.d.a.a.e1.d0 trackGroups, int rendererIndex, String label) {
        this.index = index;
        this.trackGroups = trackGroups;
        this.rendererIndex = rendererIndex;
        this.label = label;
    }
}
