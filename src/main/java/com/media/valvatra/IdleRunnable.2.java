package com.media.valvatra;

/**
 * A Runnable whose run does nothing at all.
 */
public class IdleRunnable implements Runnable {
    @Override
    public void run() {
    }
}
