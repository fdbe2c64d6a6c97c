/*
 * Runs in two steps. doInBackground does the GET and reshapes the answer off the main thread, then
 * onPostExecute hands the result to listener on the main thread. listener is read only when the
 * task finishes, so it must be set by then or the result is dropped.
 */
package app.valvatra.controller;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the OpenWeatherMap "weather" answer from the URL it is given and hands the listener a
 * JSON string with the String keys location (city), weather (description), min_temp, max_temp
 * (rounded degrees Celsius, e.g. "12°C") and imageCode (the OpenWeatherMap icon code, e.g. "01d";
 * the home screen shows drawable "a" + imageCode). On any failure the listener gets null.
 */
public class WeatherTask extends AsyncTask<String, Void, String> {

    public interface WeatherListener {
        void onWeatherResult(String json);
    }

    public WeatherListener listener;

    public WeatherTask() {
    }

    @Override
    public String doInBackground(String... urls) {
        try {
            // Only urls[0] is used; calling execute() with no argument throws here and ends in the
            // null result.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod("GET");
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            // readLine drops the line breaks, which JSON parsing does not need.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();

            JSONObject owm = new JSONObject(body.toString());
            JSONObject main = owm.getJSONObject("main");
            // Only the first entry of the weather array supplies description and icon.
            JSONObject weather = owm.getJSONArray("weather").getJSONObject(0);
            JSONObject result = new JSONObject();
            result.put("location", owm.getString("name"));
            result.put("weather", weather.getString("description"));
            // getDouble throws if temp_min or temp_max is missing, and the task then returns null.
            result.put("min_temp", celsius(main.getDouble("temp_min")));
            result.put("max_temp", celsius(main.getDouble("temp_max")));
            result.put("imageCode", weather.getString("icon"));
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A null result covers network, HTTP and parsing failures alike, so the listener
            // cannot tell them apart.
            return null;
        }
    }

    // OpenWeatherMap answers in Kelvin unless asked for other units.
    public static String celsius(double kelvin) {
        // Example: 290.0 K gives 16.85, which rounds to 17, so "17°C"; 270.0 K gives -3.15 and
        // "-3°C".
        return Math.round(kelvin - 273.15) + "°C";
    }

    @Override
    public void onPostExecute(String result) {
        // With no listener set, the result, null included, is discarded.
        if (listener != null) {
            listener.onWeatherResult(result);
        }
    }
}
