/*
 * Builds the home screen of a media app. It picks a TV, tablet or phone layout, shows the clock,
 * date, network type, weather and device MAC, and opens the live TV, movies, series, apps,
 * settings and speed-test screens. After onCreate, a polled connectivity check calls
 * sendStartupRequests, which queues version, public IP, configuration and device-info requests.
 * The IP and location replies store coordinates in AppConfig, which start a weather fetch and let
 * the later time-zone lookup run. Repeating handler tasks stop once onDestroy sets the destroyed
 * flag. Missing helper apps are downloaded by ApkDownloadTask and handed to installApk, after a
 * storage-permission request when one is needed.
 */
package com.media.valvatra;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.common.text.util.LogMessageBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.valvatra.controller.ReservedMarker;
import app.valvatra.controller.AppConfig;
import app.valvatra.controller.StalkerApi;
import app.valvatra.controller.WeatherTask;
import app.valvatra.controller.ApiSession;
import app.valvatra.controller.storage.PrimaryStorage;
import app.valvatra.controller.storage.SecondaryStorage;
import app.valvatra.controller.HomeEventListener;
import app.valvatra.controller.VersionCheckListener;
import app.valvatra.controller.VersionCheckErrorListener;
import app.valvatra.controller.ConnectionTypeProvider;
import app.valvatra.controller.PublicIpListener;
import app.valvatra.controller.MacAddressProvider;
import app.valvatra.controller.AppData;
import app.valvatra.controller.PublicIpErrorListener;
import app.valvatra.controller.JsonRequestListener;
import app.valvatra.controller.JsonRequestErrorListener;
import shared.media.app.helper.ServiceFactory;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements HomeEventListener, ReservedMarker, WeatherTask.WeatherListener, View.OnClickListener {

    /**
     * Filled once in onCreate from the default display; static so other classes can read them, and
     * zero until then.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * First address from MacAddressProvider, shown on screen and sent as "macid" with the device
     * info; stays empty if that lookup throws.
     */
    public String macAddress = "";
    /**
     * Holds the latest download so the progress dialog's Cancel button can reach it; each new
     * download replaces it.
     */
    public ApkDownloadTask downloadTask = null;
    public RelativeLayout topLayout;
    /**
     * Worker thread started after a location reply arrives; its only job is to hand the weather
     * fetch back to the UI thread.
     */
    public Thread thread;
    /**
     * Set in onCreate in the "HH : mm" and "dd - MM - yyyy" forms for the device-info request. The
     * clock task formats its own local copies for display, so these fields keep the creation time.
     */
    public String formattedTime = "";
    public String formattedDate = "";
    public TextView weatherCondition;
    public TextView cityText;
    public TextView maxWeatherTemp;
    public TextView minWeatherTemp;
    public TextView clockText;
    public TextView dateText;
    public LinearLayout tvLayout;
    public LinearLayout moviesLayout;
    public LinearLayout seriesLayout;
    public LinearLayout appsLayout;
    public LinearLayout settingsLayout;
    public LinearLayout speedTestLayout;
    public TextView pinText;
    /**
     * Refreshes the clock and date text and posts itself again every 20 seconds, so the shown
     * minute can lag by up to that much. The chain stops once destroyed is set, and it also ends
     * if anything before the repost throws, because the repost sits inside the try.
     */
    public Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                // 12-hour display form, so 14:05 is shown as "02:05 PM", with the AM/PM text taken
                // from the default locale.
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                String formattedTime = timeFormat.format(c.getTime());
                String formattedDate = dateFormat.format(c.getTime());

                clockText.setText(formattedTime);
                dateText.setText(formattedDate);

                if(!destroyed) {
                    new Handler().postDelayed(clockTask, 20000);
                }
            }catch (Exception e){
                Log.d("Alex", "Exception in setTime");
            }

        }
    };
    /**
     * Runs once, 15 seconds after onCreate. It asks for a time zone only if fetchLocationData has
     * already stored both coordinates, and it is not retried otherwise.
     */
    public Runnable timeZoneTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Milliseconds divided by 1000 and truncated to whole seconds, e.g. 1,234,567 ms
                // gives 1234; the time-zone service uses this moment to pick the offset.
                Long ts = System.currentTimeMillis() / 1000;
                String timestamp = ts.toString();
                Log.d("Alex", "in setTime runnable timestamp is " );
                if(AppConfig.latitude!=null && AppConfig.longitude!=null) {
                    String timeZoneUrl = "https://maps.googleapis.com/maps/api/timezone/json?location=" + AppConfig.latitude + "," + AppConfig.longitude + "&timestamp=" + timestamp + "&key=YOUR_GOOGLE_MAPS_API_KEY";
                    requestTimeZone(HomeActivity.this, timeZoneUrl);
                }
            }catch (Exception e){
                Log.d("Alex", "Exception in setTime");
            }

        }
    };
    /**
     * Set by the first Back press and cleared by a 3-second timer; a second press while it is true
     * closes the activity.
     */
    public Boolean backPressedOnce = false;

    {
        new LinkedList<String>();
    }

    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public ImageView weatherIcon;
    public AlertDialog dialog;
    public boolean destroyed = false;
    public ImageView connectionIcon;
    /**
     * Keeps the connection icon in step with Wi-Fi and connectivity broadcasts. "wifi" and "eth"
     * each get their own icon, any other non-null type shows the no-network icon, and a null type
     * leaves the icon as it was.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("HomeActivity", "onReceive: called...");
            try {
                String connectionType = ConnectionTypeProvider.getConnectionType(HomeActivity.this);
                if (connectionType != null) {
                    if (connectionIcon != null) {
                        if (connectionType.equalsIgnoreCase("wifi")) {
                            connectionIcon.setImageResource(R.drawable.wifi_net);
                        } else if (connectionType.equalsIgnoreCase("eth")) {
                            connectionIcon.setImageResource(R.drawable.ethernet_net);
                        } else {
                            connectionIcon.setImageResource(R.drawable.nonetwork);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isNetworkConnected(HomeActivity.this);
        }
    };


    public String deviceInfo = "";
    /**
     * Whenever the screen turns on, relaunches this activity as the root of a new, cleared task,
     * so the home screen is what appears after wake. Registered in onCreate and unregistered in
     * onDestroy.
     */
    public BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d("HomeActivity", "onReceive: screen off ho gai...");
                Intent myIntent = new Intent(HomeActivity.this, HomeActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    startActivityForResult(myIntent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Folder the APK is written to. ApkDownloadTask sets it and installApk reads it; it is empty
     * until a download with a known length has started, and installApk then points at just
     * "app.apk".
     */
    public String apkDirectory = "";
    /**
     * Polls every 1.2 seconds, first running 1.5 seconds after onCreate, until any network reports
     * CONNECTED. It then calls sendStartupRequests once and stops reposting; the destroyed check
     * also stops polling after onDestroy.
     */
    public Runnable networkCheckTask = new Runnable() {
        @Override
        public void run() {
            boolean isConnected = isNetworkConnected(HomeActivity.this.getApplication());
            if (!isConnected && !destroyed) {
                new Handler().postDelayed(networkCheckTask, 1200);
            }
            if (isConnected) {
                Log.d("Alex", "" + "1 execute");
                sendStartupRequests();
            }
        }
    };

    public static void doNothing() {
    }

    /**
     * Hides the navigation and status bars and any framework action bar. These flags are not
     * sticky, so the bars return on user interaction, and the visibility listener set in onCreate
     * hides them again.
     */
    public static void hideSystemUi(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Static forwarder to fetchLocationData; fetchPublicIp uses it with the location URL built
     * from the public IP.
     */
    public static void runLocationRequest(HomeActivity homeActivity, String url) {
        homeActivity.fetchLocationData(url);
    }

    // Treated as a TV only in television UI mode at 213 or 320 dpi.
    public static boolean isTvDevice(UiModeManager manager, int densityDpi) {
        // Any exception from the UI mode query leaves this false, so such a device falls back to
        // the tablet or phone layout.
        boolean result = false;
        try {
            if ((manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION && densityDpi == 213) || (manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION && densityDpi == 320)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Static forwarder to hasStoragePermission, taking the activity explicitly.
     */
    public static boolean checkStoragePermission(HomeActivity activity) {
        return activity.hasStoragePermission();
    }

    /**
     * Static forwarder to fetchPublicIp, taking the activity explicitly.
     */
    public static void fetchIpLocation(HomeActivity homeActivity, String url) {
        homeActivity.fetchPublicIp(url);
    }

    /**
     * Static forwarder to fetchTimeZone, used by timeZoneTask.
     */
    public static void requestTimeZone(HomeActivity homeActivity, String timeZoneUrl) {
        homeActivity.fetchTimeZone(timeZoneUrl);
    }

    /**
     * Posts the device-info form to the app server, taking the body from requestParams, so
     * sendStartupRequests fills that map first. The reply is only logged, and errors are only
     * logged through LogMessageBuilder, so a failure has no visible effect.
     */
    public final void sendDeviceInfo() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.deviceInfoPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("mylog", "Final Response: ");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogMessageBuilder.logError(error, LogMessageBuilder.newBuilder("Volley error : "), "mylog");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // A null map means no fields were prepared; the request then goes out with no form
                // fields.
                if (requestParams == null) return null;
                Map<String, String> params = new HashMap<>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        };
        ServiceFactory.newRequestQueue(HomeActivity.this).add(stringRequest);
    }

    /**
     * Form fields for sendDeviceInfo: macid, date, time and deviceinfo, filled in
     * sendStartupRequests just before the post.
     */
    public HashMap<String, String> requestParams;

    @Override
    public void onWeatherResult(String weather) {
        if (weather != null) {
            updateWeather(weather);
        }
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
     * state. It returns false with no manager, no list, or none connected. It gates both the
     * startup requests and the live TV tile.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if (networkInfos != null) {
                for (NetworkInfo networkInfo : networkInfos) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads "lat" and "lon" from the location reply, stores them as strings in AppConfig and
     * starts the weather chain on a new thread. A reply missing either key throws inside the try,
     * so nothing is stored and no weather is fetched.
     */
    public final void fetchLocationData(String url) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String lat = response.getString("lat");
                            String lon = response.getString("lon");
                            AppConfig.latitude = lat;
                            AppConfig.longitude = lon;
                            WeatherRunnable weatherRunnable = new WeatherRunnable();
                            thread = null;
                            // Each reply replaces the thread field with a fresh thread; the
                            // earlier one is not joined, since it only posts to the UI thread and
                            // ends.
                            thread = new Thread(weatherRunnable);
                            thread.start();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.d("HomeActivity", "onErrorResponse: fetchLogLatVolley");
                    }
                });
        ServiceFactory.newRequestQueue(HomeActivity.this).add(request);
    }

    /**
     * Loads a drawable resource as the top layout background with both Glide caches off, so the
     * chosen background is decoded fresh each time. The settings background color shows while
     * loading and stays if the load fails.
     */
    public void loadBackground(int resId) {
        try {
            Glide
                    .with(this)
                    .load(Integer.valueOf(resId))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(
                            new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    topLayout.setBackground(resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    topLayout.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                                }

                                @Override
                                public void onLoadStarted(Drawable placeholder) {
                                    topLayout.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                                }
                            });
        } catch (Exception e) {
            // If Glide itself throws, the plain color is set directly; the inner try covers a
            // topLayout that is still null.
            try {
                topLayout.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * Fetches this device's public IP as plain text and turns it into a location lookup URL by
     * appending the trimmed IP, so a trailing newline in the reply does not end up in the URL.
     * Errors are ignored, which leaves weather and time zone unloaded.
     */
    public final void fetchPublicIp(String url) {

        StringRequest ipGetRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String ipResult) {
                String url;
                try {
                    url = "http://ip-api.com/json/" + ipResult.trim();
                    runLocationRequest(HomeActivity.this, url);
                } catch (Exception e) {
                    Log.d("Alex", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        ServiceFactory.newRequestQueue(HomeActivity.this).add(ipGetRequest);
    }

    /**
     * Expects JSON with "status" and "timeZoneId". Only when the status is "ok", in any case, is
     * the system time zone changed through AlarmManager, which needs the platform permission for
     * setting the time zone. Any other status or a missing key leaves the zone as it is.
     */
    public final void fetchTimeZone(String timeZoneUrl) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, timeZoneUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("HomeActivity", "json object is " + response);
                            String status = (String) response.get("status");
                            if (status.equalsIgnoreCase("ok")) {
                                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                alarmManager.setTimeZone((String) response.get("timeZoneId"));
                                Log.d("HomeActivity", "time zone set");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
        ServiceFactory.newRequestQueue(HomeActivity.this).add(request);
    }

    /**
     * Fills the weather views from a JSON string whose "location", "min_temp", "max_temp",
     * "weather" and "imageCode" values must all be strings. A missing or null "weather" returns
     * before any view changes. A non-string value throws part-way, so the views set before it keep
     * their new text.
     */
    public void updateWeather(String weatherJson) {
        try {
            JSONObject object = new JSONObject(weatherJson);
            if (object.isNull("weather")) {
                return;
            }
            cityText.setText((String) object.get("location"));
            minWeatherTemp.setText((String) object.get("min_temp"));
            maxWeatherTemp.setText((String) object.get("max_temp"));
            weatherCondition.setText("Feels Like " + (String) object.get("weather"));

            Resources res = getBaseContext().getResources();
            // The icon is the drawable named "a" plus the image code, so code "07" looks up "a07".
            // getIdentifier returns 0 when this package has no such drawable, and the icon then
            // keeps its old image.
            int resId = getResources().getIdentifier("a" + (String) object.get("imageCode"), "drawable", "com.media.valvatra");
            if (resId != 0) {
                Drawable myDrawable = res.getDrawable(resId);
                weatherIcon.setImageDrawable(myDrawable);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("Alex", "exception in update weather " + ex.getLocalizedMessage());
        }

    }

    @Override
    public void onHomeEvent() {

    }

    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            finish();
        } else {
            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 3000);
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        try {
            switch (v.getId()) {
                case R.id.tv_layout:
                    try {
                        Boolean isNetworkConnected = isNetworkConnected(HomeActivity.this.getApplication());
                        if (isNetworkConnected) {
                            openLiveTv();
                        } else {
                            Toast.makeText(HomeActivity.this, "Make Sure That You Are Connected To Network. Then Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.apps_layout:
                    try {
                        intent = new Intent(HomeActivity.this, AppListActivity.class);
                        startActivityForResult(intent, 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.series_layout:
                    try {
                        openSeries();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.movies_layout:
                    try {
                        openMovies();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.settings_layout:
                    try {
                        intent = new Intent(HomeActivity.this, SettingActivity.class);
                        // Request code 7777 comes back to onActivityResult, which does nothing
                        // special for it.
                        startActivityForResult(intent, 7777);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.speedtest_llayout:
                    try {
                        // Launcher activities are matched by package prefix, so any installed
                        // package starting with this name is opened; otherwise the APK at this URL
                        // is downloaded.
                        String netflixPkgName = "com.netflix.Speedtest";
                        String netFlixUrl = "https://downloads.example/appdata/apk/FAST.apk";
                        launchOrInstallApp(netflixPkgName, netFlixUrl);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the first launcher activity whose package name starts with appPackageName; if none
     * exists, downloads the APK from apkUrl. Storage permission is requested first with code 4212
     * when it is missing. The result handler for 4212 downloads its own fixed URL, the same one
     * the speed-test tile passes here, rather than apkUrl.
     */
    public void launchOrInstallApp(String appPackageName, String apkUrl) {
        final PackageManager packageManager;

        Intent mainAppIntent;
        List<ResolveInfo> pkgAppsList;
        mainAppIntent = new Intent(Intent.ACTION_MAIN, null);
        mainAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager = getPackageManager();
        pkgAppsList = packageManager
                .queryIntentActivities(mainAppIntent, 0);
        boolean found = false;
        // Gives the variable a value before the loop; it is only read when found is true, by which
        // point it holds the match.
        ResolveInfo appResolveInfo = new ResolveInfo();
        for (int j = 0; j < pkgAppsList.size(); j++) {
            ResolveInfo info = pkgAppsList.get(j);
            if (info.activityInfo.packageName.startsWith(appPackageName)) {
                appResolveInfo = info;
                found = true;
                break;
            }
        }
        if (found) {
            Intent appLaunchIntent = getPackageManager()
                    .getLaunchIntentForPackage(
                            appResolveInfo.activityInfo.packageName);
            startActivityForResult(appLaunchIntent, 0);
        } else {
            try {
                boolean hasPermission = hasStoragePermission();
                if (!hasPermission) {
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Runtime permission requests exist only from Android 6.0 (M); below that, a
                    // missing permission means no download and no message.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(permissions, 4212);
                    }
                } else {
                    downloadTask = new ApkDownloadTask(HomeActivity.this);
                    downloadTask.execute(new String[]{apkUrl});
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 79) {
            Log.d("HomeActivity", "onActivityResult: called ");
            installApk();
        }
        try {
            if (requestCode != 111 && ApiSession.token != null) {
                boolean resultFlag = AppConfig.activityResultFlag;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Read from a resource boolean, so the tablet choice follows resource qualifiers rather
        // than a runtime size check.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Log.d("HomeActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // TV layout first, then tablet, then phone; the same order decides which screens
        // openLiveTv, openMovies and openSeries start.
        if (isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_newhome_androidtv);
        } else if (isTablet) {
            setContentView(R.layout.activity_newhome);
        } else {
            setContentView(R.layout.activity_mobile_newhome);
        }
        tvLayout = findViewById(R.id.tv_layout);
        moviesLayout = findViewById(R.id.movies_layout);
        seriesLayout = findViewById(R.id.series_layout);
        appsLayout = findViewById(R.id.apps_layout);
        settingsLayout = findViewById(R.id.settings_layout);


        tvLayout.setOnClickListener(this);
        moviesLayout.setOnClickListener(this);
        appsLayout.setOnClickListener(this);
        seriesLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        try {
            // Wraps D-pad focus around the row: left from live TV goes to settings, and right from
            // settings goes back to live TV.
            tvLayout.setNextFocusLeftId(R.id.settings_layout);
            settingsLayout.setNextFocusRightId(R.id.tv_layout);

        } catch (Exception e) {
            e.printStackTrace();
        }

        weatherIcon = findViewById(R.id.weather_icon2);
        cityText = findViewById(R.id.city2);
        maxWeatherTemp = findViewById(R.id.max_weather_temp2);
        minWeatherTemp = findViewById(R.id.min_weather_temp2);
        weatherCondition = findViewById(R.id.weather_con2);
        clockText = findViewById(R.id.showtime);
        dateText = findViewById(R.id.showdate);
        connectionIcon = findViewById(R.id.connection_icon);

        String connectionType = ConnectionTypeProvider.getConnectionType(this);
        // Sets the initial icon with the same mapping networkReceiver uses for later changes.
        if (connectionType.equalsIgnoreCase("wifi")) {
            connectionIcon.setImageResource(R.drawable.wifi_net);
        } else if (connectionType.equalsIgnoreCase("eth")) {
            connectionIcon.setImageResource(R.drawable.ethernet_net);
        } else {
            connectionIcon.setImageResource(R.drawable.nonetwork);
        }

        // These broadcasts drive networkReceiver, which onDestroy unregisters.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);

        // First paint of the clock, so the text is right before clockTask's first run 20 seconds
        // later.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        String formattedTime = timeFormat.format(c.getTime());
        String formattedDate = dateFormat.format(c.getTime());

        clockText.setText(formattedTime);
        dateText.setText(formattedDate);


        new Handler().postDelayed(clockTask, 20000);

        try {
            Calendar calendar = Calendar.getInstance();
            // Separate 24-hour forms with spaced separators for the device-info request, e.g.
            // 14:05 becomes "14 : 05".
            SimpleDateFormat requestTimeFormat = new SimpleDateFormat("HH : mm");
            SimpleDateFormat requestDateFormat = new SimpleDateFormat("dd - MM - yyyy");

            this.formattedTime = requestTimeFormat.format(calendar.getTime());
            this.formattedDate = requestDateFormat.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        speedTestLayout = findViewById(R.id.speedtest_llayout);
        speedTestLayout.setOnClickListener(this);
        // Hidden at first and made visible one second later by the posted runnable.
        speedTestLayout.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                speedTestLayout.setVisibility(View.VISIBLE);
            }
        }, 1000);

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            SharedPreferences sharedPreferences = getSharedPreferences("backgroundPref", MODE_PRIVATE);
            // The stored background name defaults to main_background11; getIdentifier turns it
            // into a resource id, or 0 when no drawable has that name.
            String backgroundName = sharedPreferences.getString("backgroundis", "main_background11");
            int resId = getResources().getIdentifier(backgroundName, "drawable", getPackageName());
            loadBackground(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The version name feeds the version-check URL and deviceInfo; a missing package
            // leaves AppConfig.versionName unchanged.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            AppConfig.versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        pinText = findViewById(R.id.pin_tv);
        SharedPreferences loginPreferences = getSharedPreferences("loginprefs", MODE_PRIVATE);
        // "no" means no PIN login is stored; any other value is shown as it is in the PIN text.
        String loginviapin = loginPreferences.getString("loginviapin", "no");

        if (!loginviapin.equals("no")) {
            pinText.setText(loginviapin);
        }


        // Both paths keep the screen on and request fullscreen; tablets also hide the system bars
        // and action bar.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        SharedPreferences homePreferences = getSharedPreferences("home_prefs", MODE_PRIVATE);
        // Marker for one-time setup; once it reads "good", later starts skip the defaults block.
        String defaultsMark = homePreferences.getString("home_pref_6127", "");

        // First start: write the default settings once.
        if (!defaultsMark.equals("good")) {
            LogMessageBuilder.savePreference(this, "Preferences", MODE_PRIVATE, "stbmodelis", "mag250");
            LogMessageBuilder.savePreference(this, "StbHwPreferences", MODE_PRIVATE, "stbhwis", "hw17");
            LogMessageBuilder.savePreference(this, "livetvPreferences", MODE_PRIVATE, "tvlivestyle", "tvsmartstyle");
            LogMessageBuilder.savePreference(this, "vodPreferences", MODE_PRIVATE, "vodstyle", "gridstyle");
            LogMessageBuilder.savePreference(this, "liveplayerPreferences", MODE_PRIVATE, "liveappplayer", "liveexoplayer");
            LogMessageBuilder.savePreference(this, "playerPreferences", MODE_PRIVATE, "appplayer", "vodexoplayer");
            LogMessageBuilder.savePreference(this, "setautobootoption", MODE_PRIVATE, "currentbootornot", "setno");
            // Same value as the fallback read into AppConfig.parentPassword further down, so the
            // password is the same whether or not this block has run.
            LogMessageBuilder.savePreference(this, "Preferences", MODE_PRIVATE, "portalpass", "6667");
            // The marker is written in the same block as the defaults, so an interrupted first
            // start just writes the same defaults again next time.
            LogMessageBuilder.savePreference(this, "home_prefs", MODE_PRIVATE, "home_pref_6127", "good");
            LogMessageBuilder.savePreference(this, "MainScreenPreferences", MODE_PRIVATE, "stbmainscreen", "stbmainscreenitalic");
        }


        // Resets shared state that other screens read: no selected position, and stateFlag false.
        AppConfig.selectedPosition = -1;
        // Cleared on every create so clockTask and networkCheckTask keep reposting.
        destroyed = false;

        AppConfig.stateFlag = false;

        SmoothProgressBar progressBar = findViewById(R.id.progressBar);


        Log.d("HomeActivity", "onCreate: called in home");

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Pixel size of the default display, stored in the static fields for other classes.
        screenHeight = wm.getDefaultDisplay().getHeight();
        screenWidth = wm.getDefaultDisplay().getWidth();


        try {
            // Only the first address is used. StalkerApi gets it with each colon percent-encoded,
            // so AA:BB becomes AA%3ABB. An empty array throws inside the try and leaves macAddress
            // empty.
            String[] macs = MacAddressProvider.getMacAddresses(HomeActivity.this);
            if (macs.length > 1) {
                StalkerApi.setMacAddress(macs[0].replace(":", "%3A"));
                macAddress = macs[0];
            } else {
                macAddress = macs[0];
                StalkerApi.setMacAddress(macs[0].replace(":", "%3A"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Joins version, SDK level and model, e.g. version "1.0" on SDK 30 with model M gives
            // "1.0_30_sh_M"; a null versionName becomes the text "null".
            deviceInfo = AppConfig.versionName + "_" + Build.VERSION.SDK_INT + "_sh_" + Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
        // Uses the same fallback as the first-start default, so the parent password is never null.
        AppConfig.parentPassword = preferences.getString("portalpass", "6667");
        SharedPreferences authPreferences = getSharedPreferences("loginauthprefs", MODE_PRIVATE);
        String username = authPreferences.getString("usernameauth", "no");
        username.equals("no");
        TextView macText = findViewById(R.id.mac_id);
        macText.setText(macAddress);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnReceiver, intentFilter);

        try {
            AppData.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The network poll at 1.5 seconds starts the startup requests. The time-zone task at 15
        // seconds depends on the IP, location chain having stored coordinates by then.
        new Handler().postDelayed(networkCheckTask, 1500);
        new Handler().postDelayed(timeZoneTask, 15000);

        // Each storage instance is created only when absent, so later creates of this activity
        // reuse the existing static instances.
        if (PrimaryStorage.instance == null) {
            PrimaryStorage.instance = new PrimaryStorage(HomeActivity.this);
        }
        if (SecondaryStorage.instance == null) {
            SecondaryStorage.instance = new SecondaryStorage(HomeActivity.this);
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Fires when either bar has come back; after 2 seconds the bars are hidden again,
                // but only on tablets, matching where onCreate hid them.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                        ||
                        (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isTablet) {
                                hideSystemUi(HomeActivity.this);
                            }
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Picks the channel screen by device class. On TV and tablet the stored player must be
     * "liveandroidplayer" or "liveexoplayer" in any case, and any other value opens nothing.
     * Phones always get the mobile channel screen.
     */
    public void openLiveTv() {
        Intent intent;
        try {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                SharedPreferences prefsPlayer = getSharedPreferences("liveplayerPreferences", MODE_PRIVATE);
                String livePlayerName = prefsPlayer.getString("liveappplayer", "liveexoplayer");
                if (livePlayerName.equalsIgnoreCase("liveandroidplayer")) {
                    intent = new Intent(HomeActivity.this, ChannelsOneActivity.class);
                } else if (livePlayerName.equalsIgnoreCase("liveexoplayer")) {
                    intent = new Intent(HomeActivity.this, ChannelsOneActivity.class);
                } else {
                    return;
                }
            } else if (isTablet) {
                SharedPreferences prefsPlayer = getSharedPreferences("liveplayerPreferences", MODE_PRIVATE);
                String livePlayerName = prefsPlayer.getString("liveappplayer", "liveexoplayer");
                if (livePlayerName.equalsIgnoreCase("liveandroidplayer")) {
                    intent = new Intent(HomeActivity.this, ChannelsOneActivity.class);
                } else if (livePlayerName.equalsIgnoreCase("liveexoplayer")) {
                    intent = new Intent(HomeActivity.this, ChannelsOneActivity.class);
                } else {
                    return;
                }
            } else {
                intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same device order as onCreate: TV and tablet share one movies screen, and phones
     * get the mobile one.
     */
    public void openMovies() {
        try {

            Intent intent;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                intent = new Intent(HomeActivity.this, MoviesOneActivity.class);
            } else if(isTablet) {
                intent = new Intent(HomeActivity.this, MoviesOneActivity.class);
            }else {
                intent = new Intent(HomeActivity.this, MoviesMobileActivity.class);
            }
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All three device classes open the same series screen.
     */
    public void openSeries() {
        try {
            Intent intent;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                intent = new Intent(HomeActivity.this, TvSeriesMobileActivity.class);
            } else if(isTablet) {
                intent = new Intent(HomeActivity.this, TvSeriesMobileActivity.class);
            }else {
                intent = new Intent(HomeActivity.this, TvSeriesMobileActivity.class);
            }
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogMessageBuilder.logValue(LogMessageBuilder.newBuilder("onKeyDown: "), keyCode, "HomeActivity");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * URL that the 4123 permission result passes to a new ApkDownloadTask; it starts empty.
     */
    public String downloadUrl = "";

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (requestCode == 1192) {
            // An empty grantResults array, which the platform delivers when the request is
            // interrupted, counts as denied.
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    if (shouldShowRequestPermissionRationale(permission)) {
                        Toast.makeText(HomeActivity.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        if (requestCode == 4123) {
            if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                downloadTask = new ApkDownloadTask(HomeActivity.this);
                downloadTask.execute(new String[]{downloadUrl});
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    if (shouldShowRequestPermissionRationale(permission)) {
                        Toast.makeText(HomeActivity.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        if (requestCode == 1122) {
            if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                String apkUrl = "https://panel.example/panel/apkFiles/com.google.android.youtube.tv-1.0.5.5-10005051-minAPI17.apk";
                downloadTask = new ApkDownloadTask(HomeActivity.this);
                downloadTask.execute(new String[]{apkUrl});
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    if (shouldShowRequestPermissionRationale(permission)) {
                        Toast.makeText(HomeActivity.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        if (requestCode == 4212) {
            if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                String apkUrl = "https://downloads.example/appdata/apk/FAST.apk";
                downloadTask = new ApkDownloadTask(HomeActivity.this);
                downloadTask.execute(new String[]{apkUrl});
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    if (shouldShowRequestPermissionRationale(permission)) {
                        Toast.makeText(HomeActivity.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("HomeActivity", "in onresume of home");
    }


    @TargetApi(Build.VERSION_CODES.M)
    public final void requestStoragePermission() {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] permissions = {permission};
            requestPermissions(permissions, 4123);
        }
    }

    /**
     * Checks each listed permission and returns false at the first one not granted; with only
     * WRITE_EXTERNAL_STORAGE listed, it answers for that one.
     */
    public final boolean hasStoragePermission() {
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Started on its own thread by fetchLocationData; all it does is post the weather fetch to the
     * UI thread.
     */
    public class WeatherRunnable implements Runnable {
        public WeatherRunnable() {
        }

        @Override
        public void run() {
            try {
                fetchWeatherOnUi();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Runs fetchWeather on the UI thread, since WeatherTask is an AsyncTask and those are started
     * from the main thread.
     */
    public void fetchWeatherOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchWeather();
                } catch (Exception e1) {
                    Log.d("Alex", "Exception in dowork" + e1.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Builds the weather URL from the coordinates in AppConfig and runs WeatherTask, whose result
     * comes back through onWeatherResult. Null coordinates become the text "null" in the URL.
     */
    public void fetchWeather() {
        try {
            String url = "http://api.openweathermap.org/data/2.5/weather?lat=" + AppConfig.latitude + "&lon=" + AppConfig.longitude + "&APPID=YOUR_OPENWEATHERMAP_APP_ID";
            WeatherTask task = new WeatherTask();
            Log.d("Alex", "set listener called weather task");
            task.listener = HomeActivity.this;
            task.execute(new String[]{url});
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d("Alex", "Exception in display weather in else");
        }

    }

    /**
     * Called once per activity from networkCheckTask after a network is connected. It queues the
     * version check, public IP and configuration requests, each handled by its own listener
     * object, and then posts the device info.
     */
    public void sendStartupRequests() {
        try {
            String url = AppConfig.serverUrl + AppConfig.versionCheckPath + AppConfig.versionName;
            StringRequest request = new StringRequest(Request.Method.GET, url, new VersionCheckListener(this), new VersionCheckErrorListener(this));
            ServiceFactory.newRequestQueue(HomeActivity.this).add(request);

            String ipUrl = "http://checkip.amazonaws.com";
            StringRequest requestIp = new StringRequest(Request.Method.GET, ipUrl, new PublicIpListener(this), new PublicIpErrorListener(this));
            ServiceFactory.newRequestQueue(HomeActivity.this).add(requestIp);

            String configUrl = AppConfig.serverUrl + AppConfig.jsonRequestPath;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, configUrl, null, new JsonRequestListener(this), new JsonRequestErrorListener(this));
            ServiceFactory.newRequestQueue(HomeActivity.this).add(jsonObjectRequest);

            try {
                // The fields are filled before sendDeviceInfo because its getParams reads this map
                // when the request is sent. Date and time are the onCreate values in the spaced
                // formats.
                requestParams = new HashMap<>();
                requestParams.put("macid", macAddress);
                requestParams.put("date", formattedDate);
                requestParams.put("time", formattedTime);
                requestParams.put("deviceinfo", deviceInfo);
                sendDeviceInfo();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads one APK, the first string parameter, into the download folder, shows progress in a
     * horizontal dialog, and calls installApk when done. It returns the folder path on success,
     * "shut" when the server sends no content length, and null on any exception; onPostExecute
     * turns the last two into an error toast.
     */
    public class ApkDownloadTask extends AsyncTask {
        public Context context;
        public ProgressDialog progressDialog;

        public ApkDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading Application..");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Cancels through the outer downloadTask field, which points at this task
                    // because every caller assigns it before execute; doInBackground checks
                    // isCancelled between chunks.
                    downloadTask.cancel(true);
                }
            });
            try {
                // show can throw when the window behind the context is gone; the download then
                // still runs without a dialog.
                progressDialog.show();
            } catch (Exception ignored) {
            }
            super.onPreExecute();
        }


        @Override
        public Object doInBackground(Object[] params) {
            String appUrl = ((String[]) params)[0];
            String result = null;
            try {
                URL url = new URL(appUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                int fileLength = connection.getContentLength();
                // A length of -1 means the server sent no size. The task then skips the download,
                // because the percentage below divides by the length.
                if (fileLength != -1) {
                    apkDirectory = Environment
                            .getExternalStorageDirectory() + "/download/";
                    Log.d("app Path", apkDirectory);
                    File file = new File(apkDirectory);
                    file.mkdirs();
                    File outputFile = new File(file, "app.apk");
                    // Any earlier download is deleted, so the file holds only this APK.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    try (FileOutputStream fos = new FileOutputStream(outputFile);
                         InputStream is = connection.getInputStream()) {
                        long total = 0;
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            if (isCancelled()) {
                                break;
                            }
                            total += len;
                            // Percent done from bytes so far, e.g. 512 of 2048 bytes gives 51200 /
                            // 2048 = 25. total is a long, so total * 100 does not overflow on
                            // large files.
                            publishProgress(new String[]{"" + (int) ((total * 100) / fileLength)});
                            fos.write(buffer, 0, len);
                        }
                    }
                    // A cancelled download leaves a partial file and skips the install; AsyncTask
                    // then calls onCancelled instead of onPostExecute.
                    if (!isCancelled()) {
                        installApk();
                    }
                    return apkDirectory;
                } else {
                    result = "shut";
                }
            } catch (Exception e) {
            }
            return result;
        }


        @Override
        public void onPostExecute(Object o) {
            // A folder path means success; null, empty, "null" or "shut" show the failure toast.
            // The dialog is dismissed first in every case.
            String result = (String) o;
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Alex", "Exception in on post execute . " + e.getLocalizedMessage());
            }

            if (result == null || result.equalsIgnoreCase("null") || result.isEmpty() || result.equals("shut")) {
                Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onProgressUpdate(Object[] values) {

            // Each update carries one percent string from doInBackground, parsed back to an int
            // for the dialog's 0 to 100 bar.
            String[] prog = (String[]) values;
            progressDialog.setProgress(Integer.parseInt(prog[0]));
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Alex", "exception in oncancelled of asynk " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Hands app.apk in apkDirectory to the system installer in one of three ways, by Android
     * version. From 8.0 (O), the app first needs the user's unknown-sources permission; without it
     * the settings screen opens with code 79, and onActivityResult calls back here. From 7.0 (N),
     * the file is shared through FileProvider with read access granted. Older versions pass a
     * plain file URI.
     */
    public final void installApk() {
        try {
            Log.d("HomeActivity", "installApkProgramatically: " + apkDirectory);
            Intent installIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        .setData(Uri.parse(String.format("package:%s", getPackageName())));
                Log.d("HomeActivity", "installApkProgramatically: called0");
                if (!getPackageManager().canRequestPackageInstalls()) {
                    Log.d("HomeActivity", "installApkProgramatically: called1");
                    startActivityForResult(intent, 79);
                } else {
                    Log.d("HomeActivity", "installApkProgramatically: called2");
                    // The authority is built from the package name here but written out in the N
                    // branch; both must equal the FileProvider authority the app declares.
                    Uri apkURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(apkDirectory + "app.apk"));
                    installIntent = new Intent(Intent.ACTION_VIEW, apkURI);
                    installIntent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                    installIntent.setDataAndType(apkURI, "application/vnd.android.package-archive");
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(installIntent, 0);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri apkUri = FileProvider.getUriForFile(this, "com.media.valvatra.provider", new File(apkDirectory + "app.apk"));
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, 0);
            } else {
                Uri uri = Uri.fromFile(new File(apkDirectory, "app.apk"));
                installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(installIntent, 0);
            }
        } catch (Exception e) {
            Log.i("HomeActivity", "" + e.getMessage());
        }

    }


}
