/*
 * Keeps only the application context taken from the given context, so the object held in the
 * static field does not keep an activity alive.
 */
package app.valvatra.controller.storage;

import android.content.Context;

/**
 * Second app-wide storage holder made once by HomeActivity; it keeps the application context.
 */
public class SecondaryStorage {
    public static SecondaryStorage instance;
    public final Context context;

    public SecondaryStorage(Context context) {
        this.context = context.getApplicationContext();
    }
}
