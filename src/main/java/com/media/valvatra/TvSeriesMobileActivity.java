/*
 * Shows series from a server, grouped by category, with two local lists for favourites and
 * history. Creation posts a category request to the configured API. Its response fills
 * AppData.categories and the category list, then fetches the first category's series, which builds
 * the grid adapter. Later category taps either rebuild series_list from FavouritesDb or HistoryDb,
 * or post another request through fetchSeriesForCategory. Each fetch builds its body from the
 * shared param map, so callers fill param first; long presses, dialogs and taps coordinate through
 * longPressActive, showingHistory and showingFavourites.
 */
package com.media.valvatra;

import shared.media.app.helper.ServiceFactory;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.valvatra.controller.adapter.SeriesAdapter;
import app.valvatra.controller.MoviesListAdapter;
import app.valvatra.controller.AppConfig;
import app.valvatra.controller.db.FavouritesDb;
import app.valvatra.controller.db.HistoryDb;
import app.valvatra.controller.db.DatabaseHelper;
import app.valvatra.controller.AppData;
import app.valvatra.controller.model.Category;
import app.valvatra.controller.model.SeriesItem;
import app.valvatra.controller.SeriesDateDescComparator;
import app.valvatra.controller.SelectedCategoryDateDescComparator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that lists series categories beside a grid of series. Category rows 0 and 1 are
 * favourites and history; row n from 2 on maps to AppData.categories.get(n - 2). series_list backs
 * the grid adapter, so every view change refills it in place and then notifies seriesAdapter.
 */
public class TvSeriesMobileActivity extends AppCompatActivity {

    /**
     * Request parameters of the next request. Each fetch hands its request the map this field
     * holds when the fetch is called, so it must be assigned before that. A later reassignment
     * reaches only later requests. When it is null, no body parameters are supplied.
     */
    public HashMap<String, String> param;

    /**
     * Category column; its adapter is set only when the categories response arrives, and the
     * position of a tapped row picks the branch in its click listener.
     */
    public ListView cat_list;

    /**
     * Series grid; it receives seriesAdapter in fetchSeries and gets four columns on phones at
     * exactly xxhdpi density.
     */
    public GridView vod_chan_list;

    /**
     * Null until the first fetchSeries response; after that, refills call notifyDataSetChanged on
     * this one adapter instead of building a new one.
     */
    public SeriesAdapter seriesAdapter;

    /**
     * Opened in onCreate; every favourite read and write passes AppConfig.serverUrl, so each
     * server keeps its own set.
     */
    public FavouritesDb favDb;
    /**
     * Uses the same per-server keying as favDb; the list from getHistory is always shown reversed,
     * last entry first.
     */
    public HistoryDb historyDb;
    /**
     * Holds whatever the grid shows: a category response, favourites, reversed history or search
     * matches; the grid click handlers index it directly by position.
     */
    public Vector<SeriesItem> series_list = new Vector<>();
    /**
     * Set to the long-pressed series id when the favourites dialog opens.
     */
    public String selectedSeriesId;

    /**
     * True only while the history list is shown; the long-press listener then offers deletion from
     * history instead of a favourite toggle.
     */
    public boolean showingHistory = false;
    /**
     * Set by a long press and cleared by the dialog buttons; while it is true, item taps in the
     * grid return early, so a tap that follows the long press does not also open the detail
     * screen.
     */
    public boolean longPressActive = false;
    /**
     * True only while the favourites list is shown; the long-press dialog then offers removal only
     * and reloads the list afterward.
     */
    public boolean showingFavourites = false;

    public RelativeLayout top_layout;

    public EditText search_et;

    public ImageButton search_button;

    /**
     * Read from the isTablet boolean resource; it selects the window setup here and whether
     * onActivityResult hides the system UI again.
     */
    public boolean isTablet = false;

    /**
     * Sets up the background, window, lists and listeners, and starts the category request; grid
     * refreshes in the listeners depend on seriesAdapter, which only exists after the first series
     * response.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series_mobile);

        try {

            top_layout = (RelativeLayout)findViewById(R.id.top_relative_layout);

            // The background image loads asynchronously; while it loads, and if it fails, the
            // layout shows the plain settings colour instead.
            Glide
                    .with(this)
                    .load(R.drawable.back113)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            top_layout.setBackground(resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            top_layout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            top_layout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this, R.color.colorSettingBackground));
                        }

                        // Nothing happens when the load is cleared, so the current background
                        // stays.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });


        } catch (Exception exception) {
            // Falls back to the same plain colour that the Glide callbacks use.
            top_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            exception.printStackTrace();
        }

        // Both lists start empty because fetchCategories appends to the static AppData.categories;
        // without this, entries left from an earlier visit would appear twice.
        series_list.clear();

        AppData.categories.clear();

        favDb = new FavouritesDb(this);
        historyDb = new HistoryDb(this);
        // Fills AppData.favoriteIds from the database without touching the adapter. "no" matters
        // here because seriesAdapter is still null at this point.
        refreshFavourites("no");

        // Phones and tablets both get fullscreen and keep-screen-on; tablets also hide the action
        // bar and call HomeActivity.hideSystemUi.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(TvSeriesMobileActivity.this);
        }

        // Keeps the soft keyboard hidden on entry, even though search_et is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        cat_list = (ListView) findViewById(R.id.cat_list);

        vod_chan_list = (GridView) findViewById(R.id.vod_chan_list);

        // Links left and right focus between the two lists for directional key navigation.
        cat_list.setNextFocusRightId(R.id.vod_chan_list);
        vod_chan_list.setNextFocusLeftId(R.id.cat_list);

        // Starts a chain of two requests, categories and then the first category's series; the
        // call returns at once and the results arrive through Volley callbacks.
        requestCategories();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.v("TvSeriesMobileActivity", "onCreate: " + metrics.densityDpi);
        // Tablets and every other phone density keep the column count from the layout.
        if (!isTablet) {
            if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
                vod_chan_list.setNumColumns(4);
            }
        }


        search_et = (EditText)findViewById(R.id.search_et);
        search_button = (ImageButton)findViewById(R.id.movie_drama_search_button);

        LinearLayout search_dialog_ll = (LinearLayout)findViewById(R.id.search_dialog);

        // Empty text only shows a toast; any other text filters AppData.allSeries into the grid.
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (search_et != null && TextUtils.isEmpty(search_et.getText().toString())) {
                    Toast.makeText(TvSeriesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                }else {
                    searchSeries(TvSeriesMobileActivity.this, search_et.getText().toString());
                }
            }
        });

        // A category row tap replaces the grid's contents, clearing series_list first in every
        // branch.
        cat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {


                try {

                    series_list.clear();

                    // Favourites view: the list and AppData.favoriteIds are rebuilt together from
                    // the database, so the ids always match the rows shown.
                    if(pos == 0) {

                        showingHistory = false;

                        showingFavourites = true;

                        // Take all Favourites & display
                        AppData.favoriteIds.clear();

                        Vector<SeriesItem> faves = favDb.getFavourites(AppConfig.serverUrl);

                        Iterator<SeriesItem> iter = faves.iterator();

                        while (iter.hasNext()) {
                            SeriesItem si = iter.next();
                            series_list.add(si);
                            AppData.favoriteIds.add(si.seriesId);
                        }

                        // The rebuilt list goes to AppData.setDisplayedSeries before the grid is
                        // notified, as in the history branch and in both fetch responses.
                        AppData.setDisplayedSeries(series_list);

                        // Reads favoriteIds from favDb again; "no" leaves the redraw to the notify
                        // call below.
                        refreshFavourites("no");

                        // seriesAdapter is null until the first fetchSeries response; a tap before
                        // then throws here and the catch at the end absorbs it.
                        seriesAdapter.notifyDataSetChanged();

                        vod_chan_list.invalidate();

                        // Scrolls the grid back to the first item of the new list.
                        vod_chan_list.setSelection(0);
                    }else if(pos == 1) {

                        // The history view leaves AppData.favoriteIds unchanged.
                        showingHistory=true;
                        showingFavourites = false;

                        // Without historyDb, series_list stays cleared and the grid is not
                        // notified.
                        if (historyDb == null) {
                            return;
                        }

                        // Take all History items & display

                        Vector<SeriesItem> history = historyDb.getHistory(AppConfig.serverUrl);

                        // Walks history from last to first, so a stored order A, B, C is shown as
                        // C, B, A.
                        if (!history.isEmpty())
                            for (int i = history.size() - 1; i >= 0; i--) {
                                series_list.add(history.get(i));
                            }

                        AppData.setDisplayedSeries(series_list);

                        seriesAdapter.notifyDataSetChanged();

                        vod_chan_list.invalidate();

                        vod_chan_list.setSelection(0);
                    }else{
                        showingHistory = false;

                        showingFavourites = false;

                        // A fresh map for each tap, so a request already sent keeps the map it
                        // captured.
                        param = new HashMap<String, String>();
                        param.clear();
                        param.put("username", AppConfig.username);
                        param.put("password", AppConfig.password);
                        param.put("action", "get_series");
                        // For example, row 5 sends the id of categories.get(3).
                        param.put("category_id", AppData.categories.get(pos - 2).id);

                        // Returns before the response arrives; the grid is refilled in that
                        // request's callback.
                        fetchSeriesForCategory();

                        // series_list was emptied above, so the grid is told now and not only
                        // when the response comes.
                        seriesAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens the detail screen for the tapped series, passing its fields as extras and also
        // storing it in AppData.selectedSeries.
        vod_chan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int pos,
                                    long id) {
                try {

                    if(longPressActive)
                        return;

                    // pos indexes series_list directly because seriesAdapter was built over that
                    // same vector.
                    SeriesItem sItem = series_list.get(pos);

                    AppData.selectedSeries = sItem;

                    Intent intent = new Intent(TvSeriesMobileActivity.this, TvSeriesMobileDetailActivity.class);

                    intent.putExtra("seriesName", sItem.name);
                    intent.putExtra("seriesImage", sItem.image);
                    intent.putExtra("releaseDate", sItem.releaseDate);
                    intent.putExtra("seriesRating", sItem.rating);
                    intent.putExtra("youtube", sItem.youtube);
                    intent.putExtra("series_stream_id", sItem.seriesId);

                    // onActivityResult ignores the request code and the result; on return it only
                    // hides the system UI again on tablets.
                    startActivityForResult(intent, 7274);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A long press opens a confirmation dialog whose action depends on the current view:
        // delete from history, remove from favourites, or toggle a favourite elsewhere.
        vod_chan_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos,
                                           long id) {

                // Set before the dialog opens; only the dialog buttons clear it again.
                longPressActive =true;


                final SeriesItem sitem =series_list.get(pos);

                if(showingHistory)
                {

                    if(sitem!=null)
                    {

                        final Dialog dialog = new Dialog(TvSeriesMobileActivity.this);

                        LayoutInflater inflater = getLayoutInflater();

                        View menuLayout = inflater.inflate(R.layout.app_history_dialog, null);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(menuLayout);


                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        TextView hisText = (TextView) menuLayout.findViewById(R.id.history_text);

                        Button yes = (Button) menuLayout.findViewById(R.id.dialog_yes);
                        Button no= (Button) menuLayout.findViewById(R.id.dialog_no);

                        // Not cancelable, so the dialog closes only through its buttons, and each
                        // button also resets longPressActive.
                        dialog.setCancelable(false);

                        hisText.setText("Do you want to delete "+sitem.name+" from history?");

                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // Delete from history

                                    if(historyDb!=null)
                                    {
                                        // After removal the list is rebuilt from the database, in
                                        // the same reversed order as a tap on the history row,
                                        // rather than removing one item in place.
                                        historyDb.removeHistory(sitem,AppConfig.serverUrl);

                                        // Take all History items & display

                                        series_list.clear();

                                        Vector<SeriesItem> history = historyDb.getHistory(AppConfig.serverUrl);

                                        if (!history.isEmpty())
                                            for (int i = history.size() - 1; i >= 0; i--) {
                                                series_list.add(history.get(i));
                                            }

                                        AppData.setDisplayedSeries(series_list);

                                        seriesAdapter.notifyDataSetChanged();

                                        vod_chan_list.invalidate();

                                        cat_list.clearFocus();


                                    }


                                    // Reset even when historyDb is null, so grid taps work again
                                    // once the dialog closes.
                                    longPressActive =false;
                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressActive =false;
                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.show();


                    }else
                    {
                        return false;
                    }

                }else
                {
                    if(sitem!=null)
                    {

                        final Dialog dialog = new Dialog(TvSeriesMobileActivity.this);

                        LayoutInflater inflater = getLayoutInflater();

                        View menuLayout = inflater.inflate(R.layout.app_fav_dialog, null);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(menuLayout);


                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView favText = (TextView) menuLayout.findViewById(R.id.fav_text);
                        Button okay = (Button) menuLayout.findViewById(R.id.dialog_okay);
                        Button cancel= (Button) menuLayout.findViewById(R.id.dialog_cancel);

                        selectedSeriesId = sitem.seriesId;

                        dialog.setCancelable(false);


                        // Outside the favourites view the dialog is a toggle, and its wording
                        // reflects whether the series is a favourite when the dialog opens.
                        if(showingFavourites==false){


                            // Without favDb, the text and button keep the defaults from the
                            // layout.
                            if(favDb!=null) {
                                if (favDb.isFavourite(sitem.seriesId, AppConfig.serverUrl)) {
                                    favText.setText("Do you want to remove " + sitem.name + " from Favourite?");
                                    okay.setText("Remove");
                                } else {
                                    favText.setText("Do you want to add " + sitem.name + " to Favourite?");
                                    okay.setText("Add");
                                }
                            }



                            okay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(favDb!=null) {
                                        // Membership is checked again at click time rather than
                                        // taken from the button label.
                                        if (favDb.isFavourite(sitem.seriesId, AppConfig.serverUrl)) {
                                            favDb.removeFavourite(sitem, AppConfig.serverUrl);
                                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        } else {
                                            favDb.addFavourite(sitem, AppConfig.serverUrl);
                                            Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                        }

                                        // Reloads favoriteIds and redraws the grid; series_list
                                        // itself is not changed in this view.
                                        refreshFavourites("yes");
                                    }
                                    longPressActive =false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();

                                }
                            });


                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        longPressActive =false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            dialog.show();


                        }else {

                            // In the favourites view the only choice offered is removal.
                            favText.setText("Do you want to remove " + sitem.name + " from Favorite?");
                            okay.setText("Remove");

                            okay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        // Delete from favourites

                                        if(favDb!=null)
                                        {
                                            // After removal the favourites list is rebuilt from
                                            // the database, keeping series_list and
                                            // AppData.favoriteIds in step.
                                            favDb.removeFavourite(sitem,AppConfig.serverUrl);

                                            // Take all Favourites & display

                                            series_list.clear();

                                            AppData.favoriteIds.clear();

                                            Vector<SeriesItem> faves = favDb.getFavourites(AppConfig.serverUrl);

                                            Iterator<SeriesItem> iter = faves.iterator();

                                            while (iter.hasNext()) {
                                                SeriesItem si = iter.next();
                                                series_list.add(si);
                                                AppData.favoriteIds.add(si.seriesId);
                                            }

                                            AppData.setDisplayedSeries(series_list);

                                            seriesAdapter.notifyDataSetChanged();

                                            vod_chan_list.invalidate();

                                            cat_list.clearFocus();

                                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Runs after the catch, so the flag is reset and the dialog
                                    // closed even if the removal threw.
                                    longPressActive =false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                }
                            });


                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        longPressActive =false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            dialog.show();


                        }

                    }else
                    {
                        return false;
                    }
                }

                // Every path returns false, so the long press is not consumed; longPressActive is
                // what stops the following tap.
                return false;
            }
        });


    }
    /**
     * Static entry used by the search button and the search dialog; it delegates to filterSeries
     * on the given activity.
     */
    public static void searchSeries(TvSeriesMobileActivity act, String query) {
        act.filterSeries(query);
    }

    /**
     * Keeps the series from AppData.allSeries whose names contain the text, ignoring case: "bad"
     * matches a series named "Breaking Bad". Empty text returns and leaves the grid as it is.
     * Unlike the other refills, it does not call AppData.setDisplayedSeries or change
     * showingHistory and showingFavourites.
     */
    public final void filterSeries(String charText) {
        try
        {
            if(charText.length()!=0) {

                series_list.clear();

                // Searches the full set in AppData.allSeries, not only the series currently shown.
                Iterator<SeriesItem> iter = AppData.allSeries.iterator();

                while (iter.hasNext()) {
                    SeriesItem si = iter.next();

                    if (si.name.toLowerCase().contains(charText.toLowerCase())) {

                        series_list.add(si);
                    }

                }

                seriesAdapter.notifyDataSetChanged();

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Always reloads AppData.favoriteIds when favDb is set. The adapter is refreshed only for
     * "yes" (any case), since callers before seriesAdapter exists pass "no".
     */
    public final void refreshFavourites(String show_refresh)
    {
        try
        {
            // Without favDb, the previous favoriteIds stay as they were.
            if(favDb!=null) {

                AppData.favoriteIds.clear();

                Vector<SeriesItem> faves = favDb.getFavourites(AppConfig.serverUrl);

                Iterator<SeriesItem> iter = faves.iterator();

                while (iter.hasNext()) {
                    SeriesItem si = iter.next();

                    AppData.favoriteIds.add(si.seriesId);
                }
            }

            if(show_refresh.equalsIgnoreCase("yes"))
            {
                seriesAdapter.notifyDataSetChanged();
                vod_chan_list.invalidate();
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts the category request whose body requestCategories put in param. The response appends
     * the categories that are not hidden to AppData.categories, sets the category list's adapter
     * and then requests the first category's series through fetchSeries. On error the response is
     * only logged.
     */
    public final void fetchCategories() {
        // Each call gets a new request queue from ServiceFactory.
        RequestQueue requestQueue = ServiceFactory.newRequestQueue(TvSeriesMobileActivity.this);
        // The request keeps the map param holds now; a later category's map does not reach it.
        final HashMap<String, String> sentParam = param;
        Request<String> postRequest = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response_text) {
                try {

                    DatabaseHelper dbHelper = new DatabaseHelper(TvSeriesMobileActivity.this);

                    // Hidden categories are stored as categoryKeyPrefix followed by categoryName, so
                    // hiding one server's category does not hide a same-named category on another
                    // server.
                    Vector<String> hidden_cat_names = dbHelper.getHiddenNames("seriesptable");

                    // A response that is not a JSON array throws here and is caught below, leaving
                    // both lists empty.
                    JSONArray response_array = new JSONArray(response_text);
                    if(response_array!=null)
                    {
                        for(int i=0; i<response_array.length();i++)
                        {
                            JSONObject response_obj = response_array.getJSONObject(i);
                            if(response_obj!=null)
                            {
                                Category category = Category.fromJson(response_obj);
                                // For example, with a prefix P and a stored hidden name "PDrama",
                                // a category named Drama is skipped.
                                if(!hidden_cat_names.contains(AppConfig.categoryKeyPrefix + category.name))
                                    AppData.categories.add(category);
                            }

                        }

                        // Row 2 is selected so that the highlight matches the category requested
                        // just below.
                        cat_list.setAdapter(new MoviesListAdapter(TvSeriesMobileActivity.this, AppData.getCategoryNames()));
                        cat_list.requestFocus();
                        cat_list.setSelection(2);

                        // Fetch first category

                        param = new HashMap<String, String>();
                        param.clear();
                        param.put("username", AppConfig.username);
                        param.put("password", AppConfig.password);
                        param.put("action", "get_series");
                        // If every category was hidden or none came back, get(0) throws, the catch
                        // skips the first fetch, and seriesAdapter stays null.
                        param.put("category_id", AppData.categories.get(0).id);

                        // The first load goes through fetchSeries, the only place that creates
                        // seriesAdapter and attaches it to the grid.
                        fetchSeries();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("mylog", "Volley error : " + error.toString());
            }
        })
        {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            // Copies the captured map entry by entry into a new map each time Volley asks for the
            // body.
            @Override
            public Map<String, String> getParams()
            {
                if(sentParam==null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for(String key : sentParam.keySet())
                {
                    params.put(key, sentParam.get(key));
                }

                return params;
            }

        };

        // 10 second first timeout and one retry; with a multiplier of 1, Volley doubles the
        // timeout, so the retry waits up to 20 seconds.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        // Caching is turned off, so each request goes to the server.
        postRequest.setShouldCache(false);
        requestQueue.add(postRequest);
    }


    // Fetch series for selected category

    public final void fetchSeriesForCategory() {
        // Used for category taps once the adapter exists; its response refills series_list in
        // place and notifies seriesAdapter, so it relies on fetchSeries having run before.
        RequestQueue requestQueue = ServiceFactory.newRequestQueue(TvSeriesMobileActivity.this);
        // The request keeps the map param holds now; a later category's map does not reach it.
        final HashMap<String, String> sentParam = param;

        Request<String> postRequest = new StringRequest(Request.Method.POST, AppConfig.serverUrl+AppConfig.apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response_text) {
                try {

                    // Replaces whatever series_list holds when the response arrives, not only what
                    // the tap left in it.
                    series_list.clear();

                    // One Calendar is shared by every SeriesItem.fromJson call for this response.
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);

                    JSONArray response_array = new JSONArray(response_text);
                    if(response_array!=null)
                    {
                        for(int i=0; i<response_array.length();i++)
                        {
                            JSONObject response_obj = response_array.getJSONObject(i);
                            if(response_obj!=null)
                            {
                                series_list.add(SeriesItem.fromJson(response_obj, calendar));
                            }
                        }

                        AppData.setDisplayedSeries(series_list);

                        // Sorted after being handed to setDisplayedSeries, and with
                        // SelectedCategoryDateDescComparator, unlike fetchSeries.
                        Collections.sort(series_list, new SelectedCategoryDateDescComparator(this));


                        seriesAdapter.notifyDataSetChanged();

                        vod_chan_list.invalidate();

                        // Scrolls to the first item of the sorted list.
                        vod_chan_list.setSelection(0);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("mylog", "Volley error : " + error.toString());
            }

        })
        {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams()
            {
                if(sentParam==null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for(String key : sentParam.keySet()) {
                    params.put(key, sentParam.get(key));
                }

                return params;
            }

        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        postRequest.setShouldCache(false);
        requestQueue.add(postRequest);
    }

    // Fetch series and set up the adapter
    public final void fetchSeries() {

        // Unlike fetchSeriesForCategory, the response builds a new SeriesAdapter and sets it on
        // the grid, instead of notifying an existing adapter.
        RequestQueue requestQueue = ServiceFactory.newRequestQueue(TvSeriesMobileActivity.this);
        // The request keeps the map param holds now; a later category's map does not reach it.
        final HashMap<String, String> sentParam = param;

        Request<String> postRequest = new StringRequest(Request.Method.POST, AppConfig.serverUrl+AppConfig.apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response_text) {
                try {

                    series_list.clear();

                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);

                    JSONArray response_array = new JSONArray(response_text);
                    if(response_array!=null)
                    {
                        for(int i=0; i<response_array.length();i++)
                        {
                            JSONObject response_obj = response_array.getJSONObject(i);
                            if(response_obj!=null)
                            {
                                series_list.add(SeriesItem.fromJson(response_obj, calendar));
                            }
                        }

                        AppData.setDisplayedSeries(series_list);

                        // Sorted with SeriesDateDescComparator before the adapter is built.
                        Collections.sort(series_list, new SeriesDateDescComparator(this));

                        // The adapter is given series_list itself, so later in-place refills show
                        // once notifyDataSetChanged is called.
                        seriesAdapter = new SeriesAdapter(TvSeriesMobileActivity.this, R.layout.category_text_item_mobile, series_list);

                        seriesAdapter.notifyDataSetChanged();

                        vod_chan_list.setAdapter(seriesAdapter);


                        vod_chan_list.setSelection(0);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("mylog", "Volley error : " + error.toString());
            }

        })
        {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams()
            {
                if(sentParam==null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for(String key : sentParam.keySet()) {
                    params.put(key, sentParam.get(key));
                }

                return params;
            }

        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        postRequest.setShouldCache(false);
        requestQueue.add(postRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Menu opens the search dialog and back finishes the activity; in every case the event still
     * goes on to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode)
        {


            case KeyEvent.KEYCODE_MENU:
            {
                showSearchDialog();
            }
            break;

            case KeyEvent.KEYCODE_BACK: {

                finish();

            }
            break;


            default:
            {
                if(AppConfig.configFlag!=1){
                }

                break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void requestCategories() {
        // param is set before fetchCategories because that request builds its body from the map
        // this field holds when fetchCategories runs.
        try {

            // If building the map throws, the error is printed and no request is sent.
            param = new HashMap<String, String>();
            param.clear();
            param.put("username", AppConfig.username);
            param.put("password", AppConfig.password);
            param.put("action", "get_series_categories");

            fetchCategories();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a separate search dialog with its own text field; OK with text closes it and filters
     * the grid, while empty text keeps it open and shows a toast.
     */
    public void showSearchDialog() {
        try {

            final Dialog dialog = new Dialog(TvSeriesMobileActivity.this);

            LayoutInflater inflater = getLayoutInflater();

            View menuLayout = inflater.inflate(R.layout.series_search_dialog, null);

            final EditText searchField = (EditText) menuLayout.findViewById(R.id.search_et);
            Button ok_Button = (Button) menuLayout.findViewById(R.id.search_ok_button);
            Button cancel_Button= (Button) menuLayout.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(menuLayout);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ok_Button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    if (searchField != null && TextUtils.isEmpty(searchField.getText().toString())) {
                        Toast.makeText(TvSeriesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    }else
                    {
                        // The dialog closes before the filter runs, so the grid update is not
                        // behind an open dialog.
                        if (dialog.isShowing())
                            dialog.dismiss();
                        searchSeries(TvSeriesMobileActivity.this, searchField.getText().toString());
                    }
                }


            });

            // Cancel only closes the dialog and leaves the grid unchanged.
            cancel_Button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (dialog.isShowing())
                        dialog.dismiss();


                }

            });


            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the request code and result, then, on tablets only, hides the system UI again as
     * onCreate does; phones rely on the fullscreen flag set there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("TvSeriesMobileActivity", "onActivityResult req=" + requestCode+", res="+resultCode);
        if (isTablet) {
            HomeActivity.hideSystemUi(TvSeriesMobileActivity.this);
        }
    }

}
