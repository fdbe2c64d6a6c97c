/*
 * Logs the stack trace of a failed Volley request; the activity passed to the constructor is not
 * kept.
 */
package app.valvatra.controller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.MoviesVivaDramaDetailActivity;

public class ErrorPrintListener implements Response.ErrorListener {
    public ErrorPrintListener(MoviesVivaDramaDetailActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
    }


}
