// Stand-in for ExoPlayer 2.x trackselection.MappingTrackSelector and its MappedTrackInfo.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {

    public static final class MappedTrackInfo {
        private final int rendererCount;
        /** by renderer index */
        private final TrackGroupArray[] rendererTrackGroups;

        /**
         * Callers build it from track groups alone; ExoPlayer's version also holds renderer types
         * and format support.
         */
        public MappedTrackInfo(TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
            this.rendererCount = rendererTrackGroups.length;
        }

        public int getRendererCount() {
            return rendererCount;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }
}
