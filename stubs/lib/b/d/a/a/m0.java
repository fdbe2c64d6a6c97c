// Stand-in for ExoPlayer 2.x Player (obfuscated b.d.a.a.m0) and Player.EventListener (m0.b_2).
package b.d.a.a;

public interface m0 {

    /** Player.EventListener; every callback does nothing unless overridden. */
    interface b_2 {
        /** onTimelineChanged(timeline, manifest, reason) */
        default void a(u0 timeline, Object manifest, int reason) {
        }

        /** onTracksChanged(trackGroups, trackSelections) */
        default void a(b.d.a.a.e1.d0 trackGroups, b.d.a.a.g1.k trackSelections) {
        }

        /** onLoadingChanged(isLoading) */
        default void a(boolean isLoading) {
        }

        /** onPlayerStateChanged(playWhenReady, playbackState): 1 idle, 2 buffering, 3 ready, 4 ended */
        default void a(boolean playWhenReady, int playbackState) {
        }

        /** onRepeatModeChanged(repeatMode) */
        default void b(int repeatMode) {
        }

        /** onShuffleModeEnabledChanged(shuffleModeEnabled) */
        default void b(boolean shuffleModeEnabled) {
        }

        /** onPlayerError(error) */
        default void a(v error) {
        }

        /** onPositionDiscontinuity(reason) */
        default void a(int reason) {
        }

        /** onPlaybackParametersChanged(playbackParameters) */
        default void a(k0 playbackParameters) {
        }

        /** onSeekProcessed() */
        default void a() {
        }
    }
}
