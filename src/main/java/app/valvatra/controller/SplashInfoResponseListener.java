/*
 * Fills the splash screen's email and phone text views from the JSON contact response and logs the
 * email.
 */
package app.valvatra.controller;

import android.util.Log;
import android.widget.TextView;

import com.android.volley.Response;
import com.media.valvatra.R;
import com.media.valvatra.SplashActivity;

import org.json.JSONObject;

public class SplashInfoResponseListener implements Response.Listener<JSONObject> {
    public final SplashActivity activity;

    public SplashInfoResponseListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {

        try {
            TextView emailText = (TextView) activity.findViewById(R.id.email_con);
            TextView phoneText = (TextView) activity.findViewById(R.id.phone_con);

            // getString throws when a key is missing. Without "phone", the email is still shown,
            // the phone view keeps its old text and the catch absorbs the exception.
            emailText.setText(response.getString("email"));
            phoneText.setText(response.getString("phone"));

            Log.d("SplashActivity", "onResponse: " + response.getString("email"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
