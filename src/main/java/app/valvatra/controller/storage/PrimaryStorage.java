/*
 * Keeps only the application context, never the activity that was passed in, so the object held in
 * the static field does not keep a screen alive.
 */
package app.valvatra.controller.storage;

import android.content.Context;

/**
 * App-wide storage holder made once by HomeActivity; it keeps the application context.
 */
public class PrimaryStorage {
    public static PrimaryStorage instance;
    public final Context context;

    public PrimaryStorage(Context context) {
        this.context = context.getApplicationContext();
    }
}
