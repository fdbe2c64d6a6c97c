package com.media.valvatra;

/**
 * Runnable whose run has no effect and can be called repeatedly.
 */
public class NoOpRunnable implements Runnable {
    @Override
    public void run() {
        // This is a no-op implementation that does nothing when run
    }
}
