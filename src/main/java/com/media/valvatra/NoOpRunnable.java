/*
 * Runnable whose run does nothing, for where no action is needed.
 */
package com.media.valvatra;

public class NoOpRunnable implements Runnable {
    @Override
    public void run() {
    }
}
