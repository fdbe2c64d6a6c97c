/*
 * Volley error listener that only logs each error at error level under the "mylog" tag. Its
 * constructor ignores its argument.
 */
package app.valvatra.controller;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class VolleyErrorListener implements Response.ErrorListener {

    public VolleyErrorListener(android.content.Context activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("mylog", "Volley error : " + error);
    }
}
