/*
 * Volley calls this on the main thread when the home update request fails. The home screen stays
 * as it was: no dialog opens and activity.downloadUrl is not touched.
 */
package app.valvatra.controller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.HomeActivity;

/**
 * The home update check failed: only the stack trace is printed.
 */
public class VersionCheckErrorListener implements Response.ErrorListener {
    public VersionCheckErrorListener(HomeActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
