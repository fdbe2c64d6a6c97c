/*
 * Shows the movie catalogue as a category list beside a poster grid. The user can browse, search,
 * mark favourites, prune history and open a movie's detail screen. Rows 0 and 1 of the category
 * list are favourites and history, read from local stores keyed by the server URL. Every later row
 * is a server category, fetched with a form POST whose fields are put in reqPar just before the
 * loader runs. All views refill the single movies vector in place and then notify the grid's
 * adapter, which only loadMoviesAdapter creates. A grid tap posts a get_vod_info request whose
 * reply opens the detail screen; a long press opens a favourite or history dialog that blocks taps
 * until answered.
 */
package com.media.valvatra;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.ImageView;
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
import app.valvatra.controller.adapter.MovieAdapter;
import app.valvatra.controller.MoviesFormRequest;
import app.valvatra.controller.MoviesDateComparator;
import app.valvatra.controller.MoviesDateSortComparator;
import app.valvatra.controller.AppConfig;
import app.valvatra.controller.AppData;
import app.valvatra.controller.CategoriesErrorListener;
import app.valvatra.controller.CategoriesSuccessListener;
import app.valvatra.controller.model.Category;
import app.valvatra.controller.model.MovieItem;
import app.valvatra.controller.storage.FavoritesStore;
import app.valvatra.controller.storage.HistoryStore;
import shared.media.app.helper.ServiceFactory;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in public fields, so the list and grid listeners, the dialogs and the request
 * callbacks all read and write the same vector, flags and reqPar map.
 */
public class MoviesMobileActivity extends AppCompatActivity {

    /**
     * Poster grid: a tap opens the detail request, and a long press opens the favourite or history
     * dialog.
     */
    public GridView movieGrid;
    /**
     * Row 0 is favourites, row 1 is history, and row n for n of 2 or more is server category n -
     * 2.
     */
    public ListView categoryList;
    /**
     * Null until a loadMoviesAdapter reply arrives. It is built over movies itself, so every other
     * path changes movies and calls notifyDataSetChanged on this adapter instead of building a new
     * one.
     */
    public MovieAdapter movieArrayAdapter;
    /**
     * Read from the isTablet boolean resource. It picks the window flags and decides whether the
     * 480 dpi four-column rule can apply.
     */
    public boolean isTablet;
    /**
     * The one list the grid shows. Each view (category, favourites, history, search) clears and
     * refills it in place, so the adapter keeps pointing at the same vector.
     */
    public Vector<MovieItem> movies = new Vector<>();
    /**
     * The row of categoryList that was tapped last, counting the two fixed rows.
     */
    public int selectedCategoryIndex;
    /**
     * True while row 1 (history) is shown. It makes a long press offer deletion from history.
     */
    public boolean showingHistory = false;
    /**
     * True while row 0 (favourites) is shown. It makes the favourite dialog offer only removal and
     * then rebuild the list.
     */
    public boolean showingFavorites = false;
    /**
     * Stream id of the item last long-pressed outside the history view.
     */
    public String pendingMovieId;

    public EditText searchEditText;
    public ImageButton searchButton;
    public RelativeLayout topLayout;
    /**
     * Both stores are always queried with AppConfig.serverUrl, so favourites and history are kept
     * apart for each server.
     */
    public FavoritesStore favoritesStore;
    public HistoryStore historyStore;
    /**
     * Set by a long press and cleared by the dialog buttons. While it is true, grid item clicks
     * return at once, so a long press does not also open the detail screen.
     */
    public boolean longPressActive = false;

    /**
     * Form parameters for the next request. The loaders take no arguments and hand their request
     * the map this field holds when they are called, so callers fill it just before each load.
     */
    public HashMap<String, String> reqPar;

    /**
     * Replaces movies with each entry of AppData.allMovies whose name contains filter, ignoring
     * case. Example: filter "Star" keeps "Lone Star" and "STARDUST". An empty filter returns
     * before anything is cleared, so the current list stays. A null filter throws inside the try,
     * and the exception is only printed.
     */
    public final void filterMovies(String filter) {
        try {
            if (filter.length() == 0) {
                return;
            }
            // Because the list is cleared before the loop, a search with no match leaves an empty
            // grid rather than the old list.
            movies.clear();
            for (MovieItem movie : AppData.allMovies) {
                String movieName = movie.name.toLowerCase();
                if (movieName.contains(filter.toLowerCase())) {
                    movies.add(movie);
                }
            }
            // Needs the adapter from loadMoviesAdapter. The whole-catalogue result replaces
            // whatever view was shown, favourites and history included.
            movieArrayAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds AppData.favoriteIds from the favourites saved for the current server. It redraws
     * the grid only when forceRefresh equals "yes", ignoring case. Any other value, such as the
     * "no" that onCreate passes, updates the ids alone. A null forceRefresh throws after the ids
     * are rebuilt, and the exception is caught.
     */
    public final void refreshLists(String forceRefresh) {
        try {
            if (favoritesStore != null) {
                // Cleared first so that ids no longer in the store do not linger.
                AppData.favoriteIds.clear();
                Vector<MovieItem> favorites = favoritesStore.getFavorites(AppConfig.serverUrl);
                for (MovieItem favorite : favorites) {
                    AppData.favoriteIds.add(favorite.streamId);
                }
            }
            if (forceRefresh.equalsIgnoreCase("yes")) {
                movieArrayAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the window, views and listeners, then starts the category request. The grid
        // still has no adapter when this method returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_mobile);

        //set background...
        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the bundled background drawable asynchronously. The fallback colour is
            // set when loading starts and kept if loading fails, so the layout has a background
            // while the image is pending.
            Glide.with(com.media.valvatra.MoviesMobileActivity.this)
                    .load(Integer.valueOf(R.drawable.back113))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            topLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(com.media.valvatra.MoviesMobileActivity.this, R.color.colorSettingBackground));
                        }

                        // Nothing happens when the load is cleared, so the last background stays
                        // in place.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(com.media.valvatra.MoviesMobileActivity.this, R.color.colorSettingBackground));
                        }
                    });
        } catch (Exception e) {
            // If setting up the Glide request throws, the same fallback colour is applied here.
            topLayout.setBackgroundColor(ContextCompat.getColor(com.media.valvatra.MoviesMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        TextView nameText = (TextView) findViewById(R.id.movie_name_is);
        TextView genreText = (TextView) findViewById(R.id.genre);
        TextView ageText = (TextView) findViewById(R.id.age);
        TextView yearText = (TextView) findViewById(R.id.year);
        TextView lengthText = (TextView) findViewById(R.id.length);
        TextView rateText = (TextView) findViewById(R.id.rating);
        TextView directorText = (TextView) findViewById(R.id.director);
        TextView castText = (TextView) findViewById(R.id.actors);
        TextView plotText = (TextView) findViewById(R.id.description);
        ImageView posterImage = (ImageView) findViewById(R.id.poster);

        // AppData.categories is shared, so both lists are emptied to keep an earlier screen's
        // categories or movies from showing before the stores and requests fill them.
        movies.clear();
        AppData.categories.clear();

        favoritesStore = new FavoritesStore(this);
        historyStore = new HistoryStore(this);

        // "no" is required here, because movieArrayAdapter is still null. Only favoriteIds is
        // rebuilt.
        refreshLists("no");

        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(com.media.valvatra.MoviesMobileActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Keeps the soft keyboard hidden when the screen opens, even though a search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        categoryList = (ListView) findViewById(R.id.cat_list);
        // These focus links let a D-pad move right from the categories to the grid and left back
        // again.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        movieGrid = (GridView) findViewById(R.id.vod_chan_list);
        movieGrid.setNextFocusLeftId(R.id.cat_list);

        // Started before the grid has an adapter; nothing in this method waits for the reply.
        loadCategories();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("MoviesMobileActivity", "onCreate: " + metrics.densityDpi);
        // Only phones at exactly 480 dpi get four columns. Every other density, and every tablet,
        // keeps the column count set in the layout.
        if (!isTablet && metrics.densityDpi == 480) {
            movieGrid.setNumColumns(4);
        }

        searchEditText = (EditText) findViewById(R.id.search_et);
        searchButton = (ImageButton) findViewById(R.id.movie_drama_search_button);
        LinearLayout searchDialog = (LinearLayout) findViewById(R.id.search_dialog);

        // An empty field shows a toast and filters nothing. Otherwise the text goes through
        // runSearch to filterMovies.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEditText != null && searchEditText.getText().toString().isEmpty()) {
                    Toast.makeText(com.media.valvatra.MoviesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                } else {
                    runSearch(com.media.valvatra.MoviesMobileActivity.this, searchEditText.getText().toString());
                }
            }
        });

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // movies is cleared before branching, so whichever view is chosen starts from an
                // empty grid.
                try {
                    selectedCategoryIndex = position;
                    movies.clear();
                    // Row 0 shows the favourites for the current server in store order, and
                    // favoriteIds is rebuilt in the same pass.
                    if(position==0) {
                        showingHistory = false;
                        showingFavorites = true;
                        movies.clear();
                        AppData.favoriteIds.clear();
                        Vector<MovieItem> favorites = favoritesStore.getFavorites(AppConfig.serverUrl);
                        for (MovieItem favorite : favorites) {
                            movies.add(favorite);
                            AppData.favoriteIds.add(favorite.streamId);
                        }

                        AppData.setCurrentMovies(movies);
                        // refreshLists("no") reads the store again to rebuild favoriteIds; the
                        // redraw follows on the next lines.
                        refreshLists("no");
                        movieArrayAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    } else if (position == 1) {
                        showingHistory = true;
                        showingFavorites = false;
                        if (historyStore == null) return;
                        movies.clear();
                        Vector<MovieItem> history = historyStore.getHistory(AppConfig.serverUrl);
                        if (!history.isEmpty()) {
                            for (int i = history.size() - 1; i >= 0; i--) {
                                movies.add(history.get(i));
                            }
                        }
                        AppData.setCurrentMovies(movies);
                        movieArrayAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    } else {
                        showingHistory = false;
                        showingFavorites = false;
                        // Rows from 2 on map to server categories two places earlier. Example: row
                        // 5 reads AppData.categories.get(3).
                        int categoryIndex = position - 2;
                        Category category = AppData.categories.get(categoryIndex);
                        // Any category name that contains "adult" in any letter case asks for the
                        // parental PIN first. showPinDialog loads the streams only after a correct
                        // PIN.
                        if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult")) {
                            showPinDialog(position);
                        }else {
                            // reqPar is replaced before loadStreams, because loadStreams posts
                            // the map reqPar holds when it is called.
                            reqPar = new HashMap<>();
                            reqPar.clear();
                            reqPar.put("username", AppConfig.username);
                            reqPar.put("password", AppConfig.password);
                            reqPar.put("action", "get_vod_streams");
                            reqPar.put("category_id", AppData.categories.get(categoryIndex).id);
                            loadStreams();
                        }
                        // movies was emptied above, so the grid is told now, also when the PIN
                        // dialog is cancelled.
                        movieArrayAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //listener for gridview
        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A click that follows a long press is ignored until the dialog is answered.
                    if (longPressActive) {
                        return;
                    }
                    // The tapped movie is also stored in AppData.selectedMovie, and its stream id
                    // becomes vod_id in the get_vod_info request.
                    MovieItem movie = AppData.selectedMovie = movies.get(position);
                    reqPar = new HashMap<>();
                    reqPar.clear();
                    reqPar.put("username", AppConfig.username);
                    reqPar.put("password", AppConfig.password);
                    reqPar.put("action", "get_vod_info");
                    reqPar.put("vod_id", movie.streamId);
                    // The grid position goes with the request and reaches the detail activity as
                    // mIndex.
                    loadMovieDetails(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //long press to show dialog
        movieGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before either dialog opens; each dialog button clears it.
                longPressActive = true;
                // The dialog depends on the current view: history offers deletion, and any other
                // view offers to add or remove a favourite.
                if (showingHistory) {
                    final MovieItem item = movies.get(position);
                    if (item == null) return false;
                    final Dialog dialog;
                    final Button yes, no;
                    dialog = new Dialog(com.media.valvatra.MoviesMobileActivity.this);
                    LayoutInflater inflater = MoviesMobileActivity.this.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.app_history_dialog, null);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(layout);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final TextView historyText = (TextView) layout.findViewById(R.id.history_text);
                    yes = (Button) layout.findViewById(R.id.dialog_yes);
                    no = (Button) layout.findViewById(R.id.dialog_no);
                    // The dialog cannot be cancelled, so the user must press one of the two
                    // buttons, and those buttons are what reset longPressActive.
                    dialog.setCancelable(false);
                    historyText.setText("Do you want to delete " + item.name + " from history?");
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (historyStore != null) {
                                    // After removal the history is read again and shown newest
                                    // first, the same order that row 1 uses.
                                    historyStore.removeFromHistory(item, AppConfig.serverUrl);
                                    movies.clear();
                                    Vector<MovieItem> history = historyStore.getHistory(AppConfig.serverUrl);
                                    if (!history.isEmpty()) {
                                        for (int i = history.size() - 1; i >= 0; i--) {
                                            movies.add(history.get(i));
                                        }
                                    }
                                    AppData.setCurrentMovies(movies);
                                    movieArrayAdapter.notifyDataSetChanged();
                                    movieGrid.invalidate();
                                    categoryList.clearFocus();
                                }
                                longPressActive = false;
                                if ((dialog != null) && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                longPressActive = false;
                                if ((dialog != null) && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    final MovieItem item = movies.get(position);
                    if (item == null) return false;
                    final Dialog dialog;
                    final Button yes, no;
                    dialog = new Dialog(com.media.valvatra.MoviesMobileActivity.this);
                    LayoutInflater inflater = MoviesMobileActivity.this.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.app_fav_dialog, null);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(layout);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final TextView favText = (TextView) layout.findViewById(R.id.fav_text);
                    yes = (Button) layout.findViewById(R.id.dialog_okay);
                    no = (Button) layout.findViewById(R.id.dialog_cancel);
                    pendingMovieId = item.streamId;

                    // Inside the favourites view the dialog offers only removal. The list is
                    // rebuilt afterwards so the removed item disappears from the grid.
                    boolean inFav = showingFavorites;
                    dialog.setCancelable(false);
                    if (inFav == true) {
                        favText.setText("Do you want to remove " + item.name + " from Favorite?");
                        yes.setText("Remove");
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (favoritesStore != null) {
                                    favoritesStore.removeFavorite(item, AppConfig.serverUrl);
                                    movies.clear();
                                    AppData.favoriteIds.clear();
                                    Vector<MovieItem> favorites = favoritesStore.getFavorites(AppConfig.serverUrl);
                                    for (MovieItem favorite : favorites) {
                                        movies.add(favorite);
                                        AppData.favoriteIds.add(favorite.streamId);
                                    }
                                    AppData.setCurrentMovies(movies);
                                    movieArrayAdapter.notifyDataSetChanged();
                                    movieGrid.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                }
                                longPressActive = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressActive = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // In other views the store is asked whether the item is already a
                        // favourite, to choose the wording. The Add/Remove button asks again when
                        // pressed, so the action matches the state at that moment.
                        if (favoritesStore != null) {
                            if (favoritesStore.isFavorite(item.streamId, AppConfig.serverUrl)) {
                                favText.setText("Do you want to remove " + item.name + " from Favourite?");
                                yes.setText("Remove");
                            } else {
                                favText.setText("Do you want to add " + item.name + " to Favourite?");
                                yes.setText("Add");
                            }
                        }
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (favoritesStore != null) {
                                    if (favoritesStore.isFavorite(item.streamId, AppConfig.serverUrl)) {
                                        favoritesStore.removeFavorite(item, AppConfig.serverUrl);
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        favoritesStore.addFavorite(item, AppConfig.serverUrl);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                    // "yes" rebuilds favoriteIds and redraws the grid, without
                                    // changing which movies are listed.
                                    refreshLists("yes");
                                }
                                longPressActive = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressActive = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    dialog.show();
                }
                // Returning false leaves the long press unconsumed, so the grid may still deliver
                // a click; longPressActive turns that click away.
                return false;
            }
        });
    }

    /**
     * Posts reqPar as a form to the catalogue API. On reply it replaces movies with the parsed
     * JSON array, sorts it with MoviesDateSortComparator, redraws the existing adapter and scrolls
     * to the top. Callers must set reqPar first. The category click and the PIN dialog both set
     * action get_vod_streams with a category_id.
     */
    public final void loadStreams() {
        RequestQueue requestQueue = ServiceFactory.newRequestQueue(com.media.valvatra.MoviesMobileActivity.this);
        // The request keeps the map reqPar holds now; a later tap's map does not reach it.
        final HashMap<String, String> sentPar = reqPar;
        // The URL is serverUrl plus apiPath, the same endpoint the category and adapter loaders
        // post to; loadMovieDetails uses vodInfoPath instead.
        Request<String> request = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            // movies is cleared only when a reply arrives, so the grid keeps the
                            // previous list until then. A reply that is not a JSON array throws
                            // after this clear, and the exception is only printed.
                            movies.clear();
                            // A single Calendar with an English locale is shared by every
                            // MovieItem.fromJson call in the loop.
                            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                            JSONArray jArray = new JSONArray(response);
                            for (int i = 0; i < jArray.length(); i++) {
                                movies.add(MovieItem.fromJson(jArray.getJSONObject(i),calendar));
                            }
                            // AppData receives movies before it is sorted. The sort then reorders
                            // the same vector the adapter holds.
                            AppData.setCurrentMovies(movies);
                            // Here this is the anonymous response listener, so that listener is
                            // what the comparator receives.
                            Collections.sort(movies, new MoviesDateSortComparator(this));
                            movieArrayAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            movieGrid.setSelection(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only a log line is written; movies and the grid
                // stay as they were.
                Log.d("mylog", "Volley error : " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Tells the server the body is URL-encoded form fields, which is how Volley
                // encodes the map that getParams returns.
                Map<String, String> headers = new HashMap<>();
                // The body is sent as form fields, matching the map built from sentPar below.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Builds a fresh map from sentPar every time parameters are requested. It returns
                // null when sentPar is null.
                if (sentPar == null) {
                    return null;
                }
                Map<String, String> postDataParams = new HashMap<>();
                for (String key : sentPar.keySet()) {
                    postDataParams.put(key, sentPar.get(key));
                }
                return postDataParams;
            }
        };

        // DefaultRetryPolicy(10000, 1, 1.0f) gives the first attempt 10 s. It allows one retry,
        // whose timeout grows by 10000 × 1.0, giving 20 s. With caching off, every load reaches
        // the server.
        int socketTimeout = 10000;//10 seconds
        request.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Sends the same kind of request as loadStreams, capturing the map reqPar holds when it is
     * called. On reply it sorts movies with MoviesDateComparator, builds a new MovieAdapter over
     * movies, and sets that adapter on the grid. It is the only code here that creates
     * movieArrayAdapter, so the redraw calls elsewhere need it to have run once.
     */
    public final void loadMoviesAdapter() {
        RequestQueue requestQueue = ServiceFactory.newRequestQueue(com.media.valvatra.MoviesMobileActivity.this);
        // The request keeps the map reqPar holds now; a later tap's map does not reach it.
        final HashMap<String, String> sentPar = reqPar;
        Request<String> request = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            movies.clear();
                            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                            JSONArray jArray = new JSONArray(response);
                            for (int i = 0; i < jArray.length(); i++) {
                                movies.add(MovieItem.fromJson(jArray.getJSONObject(i),calendar));
                            }
                            AppData.setCurrentMovies(movies);
                            Collections.sort(movies, new MoviesDateComparator(this));
                            // The adapter is built over the movies vector itself, which is why
                            // later code refills movies in place instead of assigning a new
                            // vector.
                            movieArrayAdapter = new MovieAdapter(com.media.valvatra.MoviesMobileActivity.this, R.layout.category_text_item_mobile, movies);
                            movieArrayAdapter.notifyDataSetChanged();
                            movieGrid.setAdapter(movieArrayAdapter);
                            movieGrid.setSelection(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; any adapter already set keeps its list.
                Log.d("mylog", "Volley error : " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            // Copies the captured snapshot into a new map on each call. A null snapshot returns
            // null, which Volley treats as having no form fields to send.
            @Override
            public Map<String, String> getParams() {
                if (sentPar == null) {
                    return null;
                }
                Map<String, String> postDataParams = new HashMap<>();
                for (String key : sentPar.keySet()) {
                    postDataParams.put(key, sentPar.get(key));
                }
                return postDataParams;
            }
        };

        // Same timing as loadStreams: 10 s, then one retry at 20 s, with no cache.
        int socketTimeout = 10000;//10 seconds
        request.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Fills reqPar with the get_vod_categories action and posts a MoviesFormRequest built with
     * this activity. The reply and any error go to the category listeners, which also receive the
     * activity. Unlike the other loaders, this method takes no snapshot of reqPar; the request is
     * handed the activity itself.
     */
    public void loadCategories() {
        // reqPar is replaced rather than edited, so a map already captured by a running loader
        // keeps its own fields.
        reqPar = new HashMap<>();
        reqPar.clear();
        reqPar.put("username", AppConfig.username);
        reqPar.put("password", AppConfig.password);
        reqPar.put("action", "get_vod_categories");

        RequestQueue requestQueue = ServiceFactory.newRequestQueue(com.media.valvatra.MoviesMobileActivity.this);
        Request<String> request = new MoviesFormRequest(com.media.valvatra.MoviesMobileActivity.this, Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath,
                new CategoriesSuccessListener(com.media.valvatra.MoviesMobileActivity.this), new CategoriesErrorListener(com.media.valvatra.MoviesMobileActivity.this));

        // Same retry timing and no-cache setting as the other catalogue requests: 10 s, then one
        // retry at 20 s.
        int socketTimeout = 10000;//10 seconds
        request.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Shared by the search button and the search dialog. It only forwards the criteria to the
     * given activity's filterMovies, so an empty string leaves the grid unchanged there.
     */
    public static void runSearch(com.media.valvatra.MoviesMobileActivity activity, String criteria) {
        activity.filterMovies(criteria);
    }

    /**
     * Posts reqPar, which the grid click sets to get_vod_info with vod_id, to the VOD info
     * endpoint. The reply must be an object holding info and movie_data. Their fields become
     * string extras for MoviesM3uDetailActivity, which is started for a result with request code
     * 7274. position is passed through unchanged as mIndex.
     */
    public final void loadMovieDetails(final int position) {
        RequestQueue requestQueue = ServiceFactory.newRequestQueue(com.media.valvatra.MoviesMobileActivity.this);
        // The request keeps the map reqPar holds now; a later tap's map does not reach it.
        final HashMap<String, String> sentPar = reqPar;
        Request<String> request = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.vodInfoPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            JSONObject details = new JSONObject(response);
                            // Each field starts as the text "null". Every field except coverBack
                            // is then overwritten below, either by the server value or by "n/a".
                            String youtube = "", movieImage, plot = "null", cast = "null", rating = "null", director = "null", genre = "null", releaseDate = "null", duration = "null", coverBack = "null";
                            // A reply without an info object throws here and is caught at the end,
                            // so the detail screen does not open.
                            JSONObject info = details.getJSONObject("info");

                            // A missing key becomes "n/a" instead of being left out, so every
                            // extra is present. Example: info without cast gives movieCast "n/a".
                            if (info.has("youtube_trailer")) {
                                youtube = info.getString("youtube_trailer");
                            } else {
                                youtube = "n/a";
                            }
                            if (info.has("movie_image")) {
                                movieImage = info.getString("movie_image");
                            } else {
                                movieImage = "n/a";
                            }
                            if (info.has("genre")) {
                                genre = info.getString("genre");
                            } else {
                                genre = "n/a";
                            }
                            if (info.has("plot")) {
                                plot = info.getString("plot");
                            } else {
                                plot = "n/a";
                            }
                            if (info.has("cast")) {
                                cast = info.getString("cast");
                            } else {
                                cast = "n/a";
                            }
                            if (info.has("rating")) {
                                rating = info.getString("rating");
                            } else {
                                rating = "n/a";
                            }
                            if (info.has("director")) {
                                director = info.getString("director");
                            } else {
                                director = "n/a";
                            }
                            if (info.has("releasedate")) {
                                releaseDate = info.getString("releasedate");
                            } else {
                                releaseDate = "n/a";
                            }
                            if (info.has("duration")) {
                                duration = info.getString("duration");
                            } else {
                                duration = "n/a";
                            }
                            // Only the first backdrop URL is kept. An empty array, a value that is
                            // not an array, or a first element that is not a string throws. The
                            // exception is printed, coverBack stays "null", and the rest of the
                            // parsing continues.
                            try {
                                boolean has = info.has("backdrop_path");
                                if (has == true) {
                                    JSONArray jsonArray = info.getJSONArray("backdrop_path");
                                    coverBack = (String) jsonArray.get(0);
                                } else {
                                    coverBack = "null";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // movie_data is required. If it, stream_id, name or
                            // container_extension is missing, the code throws and no activity is
                            // started.
                            JSONObject movieData = details.getJSONObject("movie_data");
                            String streamId = movieData.getString("stream_id");
                            String name = movieData.getString("name");
                            String streamExt = movieData.getString("container_extension");

                            Intent intent = new Intent(MoviesMobileActivity.this, MoviesM3uDetailActivity.class);
                            intent.putExtra("movieImage", movieImage);
                            intent.putExtra("movieGenre", genre);
                            intent.putExtra("moviePlot", plot);
                            intent.putExtra("movieCast", cast);
                            intent.putExtra("movieRating", rating);
                            intent.putExtra("movieDirector", director);
                            intent.putExtra("releaseDate", releaseDate);
                            intent.putExtra("duration", duration);
                            intent.putExtra("coverback",coverBack);
                            intent.putExtra("youtube", youtube);
                            intent.putExtra("streamId", streamId);
                            intent.putExtra("name", name);
                            intent.putExtra("streamExt", streamExt);
                            // From this screen isFav is always empty and catIndex is always 0;
                            // mIndex is the grid position that was tapped.
                            intent.putExtra("isFav", "");
                            intent.putExtra("mIndex", position);
                            intent.putExtra("catIndex", 0);
                            startActivityForResult(intent, 7274);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only logs, so the tap opens nothing.
                Log.d("MoviesMobileActivity", "Volley error : " + error);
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
                if (sentPar == null) {
                    return null;
                }
                Map<String, String> postDataParams = new HashMap<>();
                for (String key : sentPar.keySet()) {
                    postDataParams.put(key, sentPar.get(key));
                }
                return postDataParams;
            }
        };

        // No retry policy or cache setting is applied here, so this request keeps the defaults
        // StringRequest starts with, unlike the three loaders above.
        requestQueue.add(request);
    }

    /**
     * Asks for the parental PIN before loading an adult category. position is the category-list
     * row, so the category index is position - 2, the same offset the click listener uses. A
     * correct PIN loads the streams and closes the dialog. A wrong PIN shows a toast and leaves
     * the dialog open for another try. Cancel only closes the dialog, leaving the grid as the
     * click listener emptied it.
     */
    public void showPinDialog(final int position) {
        try {
            final Dialog dialog = new Dialog(com.media.valvatra.MoviesMobileActivity.this);
            LayoutInflater inflater = MoviesMobileActivity.this.getLayoutInflater();
            View layout = inflater.inflate(R.layout.lock_dialog, null);
            final EditText pinField = (EditText) layout.findViewById(R.id.lock_et);
            final Button submitButton = (Button) layout.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) layout.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);

            try {
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input is rejected before the comparison, with a toast, and the dialog
                    // stays open.
                    if (pinField.getText().toString().equals("") || pinField.getText().toString().isEmpty()) {
                        String message = "Field cannot be empty";
                        Toast.makeText(MoviesMobileActivity.this, message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The input must exactly equal AppConfig.parentPassword. It is not trimmed and
                    // case is not changed.
                    if (AppConfig.parentPassword.equals(pinField.getText().toString())) {
                        reqPar = new HashMap<>();
                        reqPar.clear();
                        reqPar.put("username", AppConfig.username);
                        reqPar.put("password", AppConfig.password);
                        reqPar.put("action", "get_vod_streams");
                        reqPar.put("category_id", AppData.categories.get(position - 2).id);
                        // loadStreams starts before the dismiss. It takes its own reference to the
                        // new reqPar, so this order does not affect the request.
                        loadStreams();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        String message = "Incorrect Pin";
                        Toast.makeText(MoviesMobileActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back finishes the activity and Menu opens the search dialog. Every key, these two included,
     * is still passed to the superclass afterwards, so its default handling also runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_MENU:
                showSearchDialog();
                break;
            default: {
                int navigationMode = AppConfig.navigationMode;
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens a search dialog from the Menu key. Its text is filtered the same way as the on-screen
     * search field's.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(com.media.valvatra.MoviesMobileActivity.this);
            LayoutInflater inflater = MoviesMobileActivity.this.getLayoutInflater();
            View layout = inflater.inflate(R.layout.vod_search_dialog, null);
            final EditText searchField = (EditText) layout.findViewById(R.id.search_et);
            final Button submitButton = (Button) layout.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) layout.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);

            try {
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Empty text keeps the dialog open and shows a toast. Otherwise the dialog
                    // closes first, and filterMovies then matches the text against
                    // AppData.allMovies.
                    if (searchField != null && searchField.getText().toString().isEmpty()) {
                        Toast.makeText(MoviesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    runSearch(com.media.valvatra.MoviesMobileActivity.this, searchField.getText().toString());
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
