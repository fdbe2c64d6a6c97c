/*
 * Lets the user block or unblock whole live, VOD and series categories, each shown in its own
 * list. onCreate sets up a fullscreen window, puts the live request's form fields into the shared
 * requestParams map and calls loadLiveCategories. That request's response fills liveCategories and
 * then starts loadVodCategories, whose result goes to VodCategoriesListener; loadSeriesCategories
 * hands its result to SeriesCategoriesListener. bindCategoryLists wraps the three category vectors
 * in adapters and sets click handlers that record each toggle through DatabaseHelper and flip the
 * row's lock icon. The load methods share requestParams, and each replaces it with its own action
 * before queueing.
 */
package com.media.valvatra;

import shared.media.app.helper.ServiceFactory;
import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.HideMobileErrorListener;
import app.valvatra.controller.SeriesCategoriesListener;
import app.valvatra.controller.VodCategoriesListener;
import app.valvatra.controller.HideMobileFormRequest;
import app.valvatra.controller.adapter.CategoryAdapter;
import app.valvatra.controller.db.DatabaseHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideMobileCatActivity extends AppCompatActivity {

    /**
     * Background container whose image Glide loads in onCreate; it shows colorSettingBackground
     * while loading and if loading fails.
     */
    public RelativeLayout topLayout;

    public CategoryAdapter liveAdapter;
    public CategoryAdapter vodAdapter;
    public CategoryAdapter seriesAdapter;
    /**
     * liveCategories is filled by the response in loadLiveCategories; all three vectors are handed
     * to the adapters in bindCategoryLists.
     */
    public Vector<String> liveCategories = new Vector<>();
    public Vector<String> vodCategories = new Vector<>();
    public Vector<String> seriesCategories = new Vector<>();
    /**
     * Form fields for the next category request. Each load path replaces it with a new map holding
     * username, password and an action, and the live request reads it again when Volley asks for
     * the body.
     */
    public HashMap<String, String> requestParams;
    public ListView liveList;
    public ListView vodList;
    public ListView seriesList;
    /**
     * Read once from the R.bool.isTablet resource; it only chooses between the two window setups
     * in onCreate.
     */
    public boolean isTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        setContentView(R.layout.activity_hide_mobile_cat);
        // Both branches go fullscreen and keep the screen on; tablets also hide the action bar and
        // call HomeActivity.hideSystemUi.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if(actionBar!=null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // The background loads asynchronously, so the theme colour covers the layout until it
            // is ready and stays if the load fails; onLoadCleared leaves the current background as
            // it is.
            Glide.with(this).load(Integer.valueOf(R.drawable.back113)).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    topLayout.setBackground(resource);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        } catch (Exception e) {
            // Covers a failure thrown while starting the load, with the same fallback colour the
            // callbacks use.
            topLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        liveList = (ListView) findViewById(R.id.tv_list_is);
        vodList = (ListView) findViewById(R.id.movies_list_is);
        seriesList = (ListView) findViewById(R.id.tvseries_list_is);

        // Left and right D-pad moves run live, VOD, series in that order; this code sets no left
        // target for live and no right target for series.
        liveList.setNextFocusRightId(R.id.movies_list_is);
        vodList.setNextFocusRightId(R.id.tvseries_list_is);
        seriesList.setNextFocusLeftId(R.id.movies_list_is);
        vodList.setNextFocusLeftId(R.id.tv_list_is);
        liveCategories.clear();
        vodCategories.clear();
        seriesCategories.clear();
        /*Load the live categories*/
        Log.d("HideMobileCatActivity", "onCreate: load player categories");
        try {
            // The map must hold the live action before loadLiveCategories queues its request,
            // because that request's getParams reads the field when the body is built, not when
            // the request is created.
            requestParams = new HashMap<>();
            requestParams.clear();
            requestParams.put("username", AppConfig.username);
            requestParams.put("password", AppConfig.password);
            requestParams.put("action", "get_live_categories");
            loadLiveCategories();
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Detect when the UI leaves available state
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    }, 2000);

                        }
                    }
                });

    }


    public final void loadLiveCategories() {
        // Gets a queue from ServiceFactory and adds one form POST to serverUrl plus apiPath.
        RequestQueue requestQueue = ServiceFactory.newRequestQueue(this);
        Request<String> stringRequest = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The response must be a JSON array of objects with a category_name
                            // string. For example,
                            // [{"category_name":"News"},{"category_name":"Kids"}] leaves
                            // liveCategories holding News and Kids. Clearing first keeps a
                            // repeated response from adding the names twice.
                            liveCategories.clear();
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject entry = jsonArray.getJSONObject(i);
                                liveCategories.add(entry.getString("category_name"));
                            }
                            // The VOD load starts only after every live name is stored, so it
                            // never overlaps the live request on requestParams; a parse error
                            // above skips this call.
                            loadVodCategories();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // Network and HTTP errors are only logged, so VOD categories are not
                        // requested after a failed live load.
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // With no params map, Volley sends the request without a body.
                if (requestParams == null) return null;

                Map<String, String> params = new HashMap<>();
                // Copies every entry of requestParams, as it stands when Volley builds the body,
                // into a new map.
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        };
        // A 10000 ms timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so each load fetches the current list from the server.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }


    /**
     * Replaces requestParams with the series action and posts to serverUrl plus seriesApiPath, not
     * apiPath. The response goes to SeriesCategoriesListener and errors go to
     * HideMobileErrorListener, and both are given this activity.
     */
    public final void loadSeriesCategories() {
        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username", AppConfig.username);
        requestParams.put("password", AppConfig.password);
        requestParams.put("action", "get_series_categories");
        RequestQueue requestQueue = ServiceFactory.newRequestQueue(this);
        Request<String> stringRequest = new HideMobileFormRequest(HideMobileCatActivity.this, Request.Method.POST, AppConfig.serverUrl + AppConfig.seriesApiPath,
                new SeriesCategoriesListener(HideMobileCatActivity.this),
                new HideMobileErrorListener(HideMobileCatActivity.this));
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }


    /**
     * Replaces requestParams with the VOD action and posts to serverUrl plus apiPath. The response
     * goes to VodCategoriesListener and errors go to HideMobileErrorListener, each given this
     * activity.
     */
    public final void loadVodCategories() {
        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username", AppConfig.username);
        requestParams.put("password", AppConfig.password);
        requestParams.put("action", "get_vod_categories");
        RequestQueue requestQueue = ServiceFactory.newRequestQueue(this);
        Request<String> stringRequest = new HideMobileFormRequest(HideMobileCatActivity.this, Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath,
                new VodCategoriesListener(HideMobileCatActivity.this),
                new HideMobileErrorListener(HideMobileCatActivity.this));
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }


    /**
     * Builds one adapter per list over the shared vectors, using the row layout text_item24_mobile
     * and a type tag of live, vod or series, then attaches a click handler to each list.
     */
    public final void bindCategoryLists() {
        try {
            // One DatabaseHelper is created here and captured by all three click handlers, which
            // differ only in the table name they pass with the key.
            DatabaseHelper databaseHelper = new DatabaseHelper(this);
            liveAdapter = new CategoryAdapter(this, R.layout.text_item24_mobile, liveCategories, "live");
            liveList.setAdapter(liveAdapter);
            liveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A row's lock state lives in its image's content description. allowit means
                    // not blocked, so a tap blocks it and shows lock_pic; any other value counts
                    // as blocked, so a tap unblocks it and restores allow_pic. The database write
                    // runs before the icon changes.
                    try {
                        ImageView imageView = (ImageView) view.findViewById(R.id.cat_img);
                        TextView textView = (TextView) view.findViewById(R.id.cat_name);
                        // Example: tapping a row that shows Sports with description allowit calls
                        // blockCategory(categoryKeyPrefix + "Sports", "catptable") and sets the
                        // description to lockit, so the next tap takes the else branch.
                        if (imageView.getContentDescription().equals("allowit")) {
                            Toast.makeText(HideMobileCatActivity.this, textView.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            // The block key is categoryKeyPrefix plus the displayed name, so two
                            // categories with the same name share one entry. Live rows use
                            // "catptable"; VOD and series rows use "movieptable" and
                            // "seriesptable".
                            databaseHelper.blockCategory(AppConfig.categoryKeyPrefix + textView.getText().toString(), "catptable");
                            imageView.setBackgroundResource(R.drawable.lock_pic);
                            imageView.setContentDescription("lockit");
                        } else {
                            Toast.makeText(HideMobileCatActivity.this, textView.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            databaseHelper.unblockCategory(AppConfig.categoryKeyPrefix + textView.getText().toString(), "catptable");
                            imageView.setBackgroundResource(R.drawable.allow_pic);
                            imageView.setContentDescription("allowit");
                        }
                    } catch (Exception e) {
                        // A row without cat_img or cat_name fails before any database write, so
                        // its stored state and icon stay unchanged.
                        e.printStackTrace();
                    }
                }
            });

            // Same toggle as the live list, but the block state is written to movieptable.
            vodAdapter = new CategoryAdapter(this, R.layout.text_item24_mobile, vodCategories, "vod");
            vodList.setAdapter(vodAdapter);
            vodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ImageView imageView = (ImageView) view.findViewById(R.id.cat_img);
                        TextView textView = (TextView) view.findViewById(R.id.cat_name);
                        if (imageView.getContentDescription().equals("allowit")) {
                            Toast.makeText(HideMobileCatActivity.this, textView.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            databaseHelper.blockCategory(AppConfig.categoryKeyPrefix + textView.getText().toString(), "movieptable");
                            imageView.setBackgroundResource(R.drawable.lock_pic);
                            imageView.setContentDescription("lockit");
                        } else {
                            Toast.makeText(HideMobileCatActivity.this, textView.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            databaseHelper.unblockCategory(AppConfig.categoryKeyPrefix + textView.getText().toString(), "movieptable");
                            imageView.setBackgroundResource(R.drawable.allow_pic);
                            imageView.setContentDescription("allowit");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Same toggle again, written to seriesptable.
            seriesAdapter = new CategoryAdapter(this, R.layout.text_item24_mobile, seriesCategories, "series");
            seriesList.setAdapter(seriesAdapter);
            seriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ImageView imageView = (ImageView) view.findViewById(R.id.cat_img);
                        TextView textView = (TextView) view.findViewById(R.id.cat_name);
                        if (imageView.getContentDescription().equals("allowit")) {
                            Toast.makeText(HideMobileCatActivity.this, textView.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            databaseHelper.blockCategory(AppConfig.categoryKeyPrefix + textView.getText().toString(), "seriesptable");
                            imageView.setBackgroundResource(R.drawable.lock_pic);
                            imageView.setContentDescription("lockit");
                        } else {
                            Toast.makeText(HideMobileCatActivity.this, textView.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            databaseHelper.unblockCategory(AppConfig.categoryKeyPrefix + textView.getText().toString(), "seriesptable");
                            imageView.setBackgroundResource(R.drawable.allow_pic);
                            imageView.setContentDescription("allowit");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // A failure part way through leaves the lists after it without an adapter or a click
            // handler.
            e.printStackTrace();
        }

    }

}
