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
    public void onResponse(JSONObject object2) {

        try {
            TextView emailT = (TextView) activity.findViewById(R.id.email_con);
            TextView phoneT = (TextView) activity.findViewById(R.id.phone_con);

            emailT.setText(object2.getString("email"));
            phoneT.setText(object2.getString("phone"));

            Log.d("SplashActivity", "onResponse: " + object2.getString("email"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
