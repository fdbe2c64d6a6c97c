/*
 * Provides a Runnable whose run method does nothing when called.
 */
package com.media.valvatra;

public class EmptyRunnable implements Runnable
{
    @Override
    public void run() {

    }
}
