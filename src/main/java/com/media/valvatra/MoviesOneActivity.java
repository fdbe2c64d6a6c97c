/*
 * Runs a movie browser with a category list, a grid of movies and a side panel showing details of
 * the selected movie. The category list starts with two fixed rows, favourites from FavoritesStore
 * and history from HistoryStore, followed by the server categories that loadCategories requests.
 * Clicking a server row puts a get_vod_streams query in requestParams, and fetchMovies replaces
 * the shared movies vector with the reply. Selecting a grid cell sends get_vod_info through
 * showMovieInfo to fill the panel. Clicking a cell sends the same query through openMovieDetails
 * and opens MoviesOneSingleActivity, and returning from it reloads favourite state. fetchMovies,
 * loadMovieList, openMovieDetails and showMovieInfo each copy the shared requestParams reference
 * when called, so callers set that field just before calling them.
 */
package com.media.valvatra;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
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
import app.valvatra.controller.adapter.MovieAdapter;
import app.valvatra.controller.MoviesResponseListener;
import app.valvatra.controller.MoviesErrorListener;
import app.valvatra.controller.MoviesPostRequest;
import app.valvatra.controller.MovieDateComparator;
import app.valvatra.controller.AppConfig;
import app.valvatra.controller.storage.FavoritesStore;
import app.valvatra.controller.storage.HistoryStore;
import app.valvatra.controller.AppData;
import app.valvatra.controller.model.Category;
import app.valvatra.controller.model.MovieItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import shared.media.app.helper.ServiceFactory;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all screen state in public fields shared by the anonymous listeners below. The grid, the
 * counter and AppData.favoriteIds are refreshed in place after every change of list.
 */
public class MoviesOneActivity extends AppCompatActivity {

    /**
     * Created in onCreate. Every history call passes AppConfig.serverUrl along with the item.
     */
    public HistoryStore historyStore;
    /**
     * Refreshes the clock text every 20 seconds by posting itself again on a new Handler. onCreate
     * writes the first text and schedules the first run, so the shown minute can lag the real time
     * by up to about 20 seconds.
     */
    public Runnable clockTask = new Runnable() {
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();

                // Both formatters use the default locale, so weekday and month names follow the
                // device language. "HH" is a 24-hour field, so half past two in the afternoon
                // shows as 14:30.
                SimpleDateFormat sfdTime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sfdDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                String strTime = sfdTime.format(calendar.getTime());
                String strDate = sfdDate.format(calendar.getTime());

                if (dateTimeView != null) {
                    dateTimeView.setText(strTime + " | " + strDate);
                }
                // Rescheduling stops once onDestroy sets destroyed. A run that is already posted
                // still fires one last time, finds the flag set and posts nothing more.
                if (!destroyed) {
                    // A Handler built without a Looper binds to the calling thread. This runnable
                    // is first posted from onCreate on the main thread, so every later run stays
                    // on that thread too.
                    Handler h = new Handler();
                    h.postDelayed(clockTask, 20000);
                }
            } catch (Exception e) {
                Log.d("Alex", "Exception in setTime");
            }
        }
    };
    /**
     * Set only in onDestroy and read only by clockTask.
     */
    public boolean destroyed;
    /**
     * Detail strings for the movie selected in the grid, written by showMovieInfo from the latest
     * info reply. A key missing from that reply becomes "n/a" rather than keeping the previous
     * movie's value. This rating field is separate from the local rating that openMovieDetails
     * reads.
     */
    public String posterUrl = "", genre="", plot="", cast ="", rating="", director="", releaseDate="", duration ="", age ="";
    /**
     * Set when back is pressed in the grid. onKeyDown clears it and consumes that same press, so a
     * back from the grid returns to the categories, while a back in the list finishes the
     * activity.
     */
    public boolean categoryFocused;
    public HorizontalScrollView categoryScrollView;
    public LinearLayout infoLayout;
    public ImageView searchButton;
    /**
     * Form fields for the next server call. Each caller puts a new map here right before calling a
     * request method, and that method copies the reference into its own final local.
     */
    public HashMap<String, String> requestParams;
    /**
     * The one list the grid shows. Every branch empties and refills this same Vector in place and
     * then notifies movieAdapter. Only loadMovieList hands it to a new adapter.
     */
    public Vector<MovieItem> movies = new Vector<>();
    public GridView movieGrid;
    public ListView categoryList;
    /**
     * The category click handler sets these two flags so that at most one is true: favourites sets
     * isFavoriteList, history sets isHistory, and server categories set neither. They decide which
     * long-press dialog appears and the isFav extra.
     */
    public boolean isHistory = false;
    /**
     * In this class the adapter is created only in loadMovieList, which builds it over the movies
     * vector.
     */
    public MovieAdapter movieAdapter;
    public FavoritesStore favoritesStore;
    public RelativeLayout topLayout;
    public ImageView posterView;
    /**
     * The counter shows "currentPosition / totalCount". currentPosition is 1-based, so grid index
     * 4 out of 40 shows as "5 / 40".
     */
    public int totalCount;
    public int currentPosition;
    /**
     * Raw position in the category list, counting the two fixed rows. openMovieDetails sends it on
     * as catIndex.
     */
    public int selectedCategory;
    /**
     * True from a grid long press until one of that dialog's buttons is pressed. While it is true,
     * grid clicks are ignored. Selecting a category row also clears it.
     */
    public boolean itemBusy = false;
    public boolean isFavoriteList = false;
    /**
     * Stream id of the item last long-pressed outside the history list.
     */
    public String favoriteId;
    public TextView categoryNameView, yearView, titleView, genreView, ageView, lengthView, movieCountView, directorView, castView, dateTimeView, plotView;
    /**
     * Read from a boolean resource, so the value follows the resource qualifiers matching the
     * device configuration.
     */
    public boolean isTablet;
    public RatingBar ratingBar;
    public DisplayMetrics metrics;
    public UiModeManager uiModeManager;

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);

        Log.d("MoviesOneActivity", "onActivityResult req="+req+", res="+res);

        if (req ==7274) {
            try {
                // In the favourites row the list itself has to change, so movies and
                // AppData.favoriteIds are rebuilt from the store. Elsewhere only the ids need
                // reloading, and refreshList("yes") does that before redrawing the grid.
                if (isFavoriteList) {
                    movies.clear();
                    AppData.favoriteIds.clear();
                    Vector<MovieItem> favorites = favoritesStore.getFavorites(AppConfig.serverUrl);
                    for (MovieItem movie : favorites) {
                        movies.add(movie);
                        AppData.favoriteIds.add(movie.streamId);
                    }
                    movieAdapter.notifyDataSetChanged();
                    movieGrid.invalidate();
                    categoryList.clearFocus();
                    try {
                        // The counter restarts at 1 after a reload. For example, three favourites
                        // left shows "1 / 3".
                        currentPosition = 1;
                        totalCount = movies.size();
                        if (movieCountView != null)
                            movieCountView.setText((currentPosition) + " / " + totalCount);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        refreshList("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for every result, whatever the request code.
        HomeActivity.hideSystemUi(MoviesOneActivity.this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        // These metrics are read once here. Their densityDpi is reused by every later isTvDevice
        // check in this class.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("MoviesOneActivity", "onCreate: "+isTablet+" "+metrics.densityDpi+" "+ metrics.density+" "+metrics.widthPixels+" "+ metrics.heightPixels );

        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // TV devices, as decided by HomeActivity.isTvDevice from the UI mode manager and the
        // screen density, get the TV layout. Tablets and phones both use activity_movies_one.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {

            setContentView(R.layout.activity_movies_one_tv);
        } else {
            if (isTablet )
            setContentView(R.layout.activity_movies_one);
            else
                setContentView(R.layout.activity_movies_one);
        }


        //set background
        try{
            topLayout =  findViewById(R.id.top_relative_layout);
            // Glide loads the background image into a CustomTarget. While it loads, or after it
            // fails, the layout shows the plain setting colour instead. onLoadCleared leaves the
            // current background in place.
            Glide.with(this).load(R.drawable.home_bg_v1).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    topLayout.setBackground(resource);
                }
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this,R.color.colorSettingBackground));
                }
                @Override
                public void onLoadFailed(Drawable errorDrawable){
                    topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this,R.color.colorSettingBackground));
                }
                @Override
                public void onLoadCleared(Drawable placeholder){}
            });
        }
        catch (Exception e){
            // If the Glide call throws at once, the same plain colour is used.
            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this,R.color.colorSettingBackground));
            e.printStackTrace();
        }


        titleView = (TextView)findViewById(R.id.movie_name_is);
        genreView = (TextView)findViewById(R.id.genre);
        ageView = (TextView)findViewById(R.id.age);
        yearView = (TextView)findViewById(R.id.year);
        lengthView = (TextView)findViewById(R.id.length);

        ratingBar = (RatingBar)findViewById(R.id.rating_bar);
        directorView = (TextView)findViewById(R.id.director);
        castView = (TextView)findViewById(R.id.actors);
        plotView = (TextView)findViewById(R.id.description);
        posterView = (ImageView)findViewById(R.id.poster);

        // Both lists start empty. AppData.categories is class-level shared state, so entries left
        // from an earlier visit are dropped before loadCategories refills it.
        movies.clear();
        AppData.categories.clear();

        categoryNameView = (TextView)findViewById(R.id.channels_category);
        infoLayout = (LinearLayout) findViewById(R.id.group_info_layout);

        // Tablets also get the action bar hidden and the system UI hidden through
        // HomeActivity.hideSystemUi. Other devices only get fullscreen and keep-screen-on.
        if (isTablet ) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            // hide action bar
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                // Hide the action bar
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(MoviesOneActivity.this);
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        try {
            // The first clock text is written here directly, because clockTask first runs only
            // after its 20 second delay.
            dateTimeView = findViewById(R.id.vod_date_time);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sfdTime = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sfdDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String strTime = sfdTime.format(calendar.getTime());
            String strDate = sfdDate.format(calendar.getTime());
            dateTimeView.setText(strTime + " | " + strDate);

            Handler h = new Handler();
            h.postDelayed(clockTask, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        categoryScrollView = (HorizontalScrollView)findViewById(R.id.hor_scroll_view);
        searchButton = (ImageView) findViewById(R.id.search_btn);
        // The search button starts invisible. It is shown only after a right key moves focus from
        // the category list into the grid.
        searchButton.setVisibility(View.INVISIBLE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });

        favoritesStore = new FavoritesStore(MoviesOneActivity.this);
        historyStore = new HistoryStore(MoviesOneActivity.this);

        // Called with "no" because movieAdapter and movieGrid are not set up yet. With that
        // argument it only reloads AppData.favoriteIds.
        refreshList("no");

        categoryList = (ListView)findViewById(R.id.cat_list);
        movieGrid = (GridView)findViewById(R.id.vod_chan_list);
        movieCountView = (TextView)findViewById(R.id.channels_count);


        // Back in the grid scrolls the horizontal container left towards the categories and hides
        // the info panel. Returning false leaves the key unconsumed, so the same key-down then
        // reaches onKeyDown. There it finds categoryFocused set, clears it and consumes the press
        // instead of finishing. Only ACTION_DOWN acts here, and the key-up is ignored.
        movieGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK){
                    if (event.getAction() == KeyEvent.ACTION_DOWN){

                        categoryFocused = true;
                        categoryScrollView.setSmoothScrollingEnabled(true);
                        categoryScrollView.arrowScroll(View.FOCUS_LEFT);

                        if (infoLayout != null)
                            infoLayout.setVisibility(View.GONE);

                    }
                }

                return false;
            }
        });
        // Right in the category list selects the grid's first item, moves focus into the grid,
        // scrolls the container right and shows the info panel at once. The search button appears
        // 700 ms later. Returning false leaves the key to the list's own handling.
        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                    try {
                        if (event.getAction() == KeyEvent.ACTION_DOWN){

                            Log.d("MoviesOneActivity", "onKey: calls");
                            movieGrid.setSelection(0);
                            movieGrid.requestFocus();
                            categoryScrollView.setSmoothScrollingEnabled(true);
                            categoryScrollView.arrowScroll(View.FOCUS_RIGHT);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (searchButton != null) {
                                        searchButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 700);
                            if (infoLayout != null)
                                infoLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Whenever the category list gains focus, the info panel and the search button are hidden
        // again. This matches the state before the first move to the right.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    if (infoLayout != null)
                        infoLayout.setVisibility(View.GONE);
                    searchButton.setVisibility(View.INVISIBLE);
                }
            }
        });



        // These explicit focus links make left and right move between the list and the grid by id,
        // whatever their positions on screen.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        movieGrid.setNextFocusLeftId(R.id.cat_list);

        // Sent after the list view is found. The reply is handled by MoviesResponseListener, which
        // receives the activity itself.
        loadCategories();

        // Moving the highlight over category rows only clears itemBusy and hides search. The movie
        // list changes only when a row is clicked.
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    itemBusy = false;
                    searchButton.setVisibility(View.INVISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // The header takes the clicked row's label text. If the row has no label view,
                    // the header keeps its old text.
                    TextView textView = (TextView) view.findViewById(R.id.label);
                    if (textView != null && categoryNameView != null){
                        categoryNameView.setText(""+textView.getText().toString());
                    }
                    // Stored before branching, so a later openMovieDetails sends this row as
                    // catIndex.
                    selectedCategory = position;
                    movies.clear();
                    // position 0 lists the favourites, position 1 the history, the rest are server categories
                    if (position == 0) {
                        isHistory = false;
                        isFavoriteList = true;
                        movies.clear();
                        AppData.favoriteIds.clear();
                        // The favourites row shows exactly what the store returns, in the store's
                        // order, and the same pass rebuilds the id set.
                        Vector<MovieItem> favorites = favoritesStore.getFavorites(AppConfig.serverUrl);
                        for (MovieItem movie : favorites) {
                            movies.add(movie);
                            AppData.favoriteIds.add(movie.streamId);
                        }
                        AppData.setCurrentMovies(movies);
                        refreshList("no");
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                        try {
                            currentPosition = 1;
                            totalCount = movies.size();
                            if (movieCountView != null)
                                movieCountView.setText((currentPosition) + " / " + totalCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (position == 1) {
                        isHistory = true;
                        isFavoriteList = false;
                        if (historyStore == null) {
                            return;
                        }

                        movies.clear();
                        Vector<MovieItem> list = historyStore.getHistory(AppConfig.serverUrl);

                        // History is copied in reverse stored order before AppData.setCurrentMovies runs
                        // over it.
                        if (!list.isEmpty()) {
                            for (int x = (list.size() - 1); x >= 0; x--) {
                                movies.add(list.get(x));
                            }
                        }
                        AppData.setCurrentMovies(movies);

                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);

                        try {
                            currentPosition = 1;
                            totalCount = movies.size();
                            if (movieCountView != null)
                                movieCountView.setText((currentPosition) + " / " + totalCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        isHistory = false;
                        isFavoriteList = false;
                        // Server rows start at list position 2, so a click on position 5 reads
                        // AppData.categories index 3.
                        Category item = AppData.categories.get(position - 2);

                        // adult categories ask for the pin first
                        if (item.name.toLowerCase().contains("adults") || item.name.toLowerCase().contains("adult")) {
                            showPinDialog(position);
                        }
                        else {

                            // Each request takes the map this field holds when the request is
                            // made, so the map has to be in place before fetchMovies runs.
                            requestParams = new HashMap<>();
                            requestParams.clear();
                            requestParams.put("username" , AppConfig.username);
                            requestParams.put("password" , AppConfig.password);
                            requestParams.put("action", "get_vod_streams");
                            requestParams.put("category_id" , AppData.categories.get(position-2).id);
                            fetchMovies();
                        }
                        // movies was emptied above, so the grid is told now, also when the pin
                        // dialog is cancelled.
                        movieAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                try {
                    // Clicks are ignored while a long-press dialog has itemBusy set. Otherwise the
                    // item becomes AppData.selectedMovie, and requestParams gets a get_vod_info
                    // query for its stream id before openMovieDetails copies that map.
                    if (itemBusy) return;
                    MovieItem item = movies.get(index);
                    AppData.selectedMovie = item;

                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username" , AppConfig.username);
                    requestParams.put("password" , AppConfig.password);
                    requestParams.put("action" , "get_vod_info");
                    requestParams.put("vod_id" , item.streamId);

                    openMovieDetails(index);
                } catch (Exception e) { e.printStackTrace(); }
            }
        });

        // A long press opens a confirm dialog that depends on the active list. In history it
        // offers to delete the entry, in favourites it offers removal, and in a server category it
        // offers add or remove according to FavoritesStore.isFavorite.
        movieGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // Final so that the button listeners below can capture the dialog and dismiss it.
                final Dialog d;
                itemBusy = true;
                final MovieItem item = movies.get(position);
                if (isHistory) {
                    if (item == null)
                        return false;

                    d = new Dialog(MoviesOneActivity.this);
                    LayoutInflater li = LayoutInflater.from(MoviesOneActivity.this);
                    View dialogView = li.inflate(R.layout.app_history_dialog, null);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(dialogView);
                    try {
                        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView txt = (TextView) dialogView.findViewById(R.id.history_text);

                    Button btnYes = (Button) dialogView.findViewById(R.id.dialog_yes);
                    Button btnNo = (Button) dialogView.findViewById(R.id.dialog_no);
                    // Not cancelable, so only the two buttons close the dialog, and each of them
                    // clears itemBusy.
                    d.setCancelable(false);

                    txt.setText("Do you want to delete " + item.name + " from history?");

                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (historyStore != null) {
                                    // After the delete, the history is read back and shown
                                    // last-stored first again. For example, stored [A, B, C] with
                                    // B deleted shows as [C, A].
                                    historyStore.removeFromHistory(item, AppConfig.serverUrl);
                                    movies.clear();
                                    Vector<MovieItem> list = historyStore.getHistory(AppConfig.serverUrl);
                                    if (!list.isEmpty()) {
                                        for (int x = (list.size() - 1); x >= 0; x--) {
                                            movies.add(list.get(x));
                                        }
                                    }
                                    AppData.setCurrentMovies(movies);
                                    movieAdapter.notifyDataSetChanged();
                                    movieGrid.invalidate();
                                    categoryList.clearFocus();

                                    try {
                                        currentPosition = 1;
                                        totalCount = movies.size();
                                        if (movieCountView != null)
                                            movieCountView.setText((currentPosition) + " / " + totalCount);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                try {
                                    itemBusy = false;
                                    if (d != null && d.isShowing())
                                        d.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                itemBusy = false;
                                if (d != null && d.isShowing())
                                    d.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    if (item == null)
                        return false;

                    d = new Dialog(MoviesOneActivity.this);
                    LayoutInflater li = LayoutInflater.from(MoviesOneActivity.this);
                    View dialogView = li.inflate(R.layout.app_fav_dialog, null);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(dialogView);
                    try {
                        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView txt = (TextView) dialogView.findViewById(R.id.fav_text);

                    // The confirm button (dialog_okay) performs the add or remove, and the cancel
                    // button only closes.
                    Button btnOkay = (Button) dialogView.findViewById(R.id.dialog_okay);
                    Button btnCancel = (Button) dialogView.findViewById(R.id.dialog_cancel);
                    favoriteId = item.streamId;


                    d.setCancelable(false);

                    if (isFavoriteList) {
                        txt.setText("Do you want to remove " + item.name + " from Favorite?");
                        btnOkay.setText("Remove");

                        // In the favourites list, removal also rebuilds movies from the store, so
                        // the removed item leaves the grid at once and favoriteIds matches what
                        // remains.
                        btnOkay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (favoritesStore != null) {
                                    favoritesStore.removeFavorite(item, AppConfig.serverUrl);
                                    movies.clear();
                                    AppData.favoriteIds.clear();
                                    Vector<MovieItem> favorites = favoritesStore.getFavorites(AppConfig.serverUrl);
                                    for (MovieItem movie : favorites) {
                                        movies.add(movie);
                                        AppData.favoriteIds.add(movie.streamId);
                                    }
                                    AppData.setCurrentMovies(movies);
                                    movieAdapter.notifyDataSetChanged();
                                    movieGrid.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                                    try {
                                        currentPosition = 1;
                                        totalCount = movies.size();
                                        if (movieCountView != null)
                                            movieCountView.setText((currentPosition) + " / " + totalCount);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                itemBusy = false;
                                if (d.isShowing())
                                    d.dismiss();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    itemBusy = false;
                                    if (d != null && d.isShowing())
                                        d.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        if (favoritesStore != null) {
                            // The label reflects the store when the dialog opens. The click
                            // handler checks isFavorite again, so the action follows the store's
                            // state at the moment of the click.
                            if (favoritesStore.isFavorite(item.streamId, AppConfig.serverUrl)) {
                                txt.setText("Do you want to remove " + item.name + " from Favourite?");
                                btnOkay.setText("Remove");
                            } else {
                                txt.setText("Do you want to add " + item.name + " to Favourite?");
                                btnOkay.setText("Add");
                            }
                        }

                        btnOkay.setOnClickListener(new View.OnClickListener() {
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
                                    // Reloads AppData.favoriteIds and redraws the grid without
                                    // rebuilding the movie list.
                                    refreshList("yes");
                                }
                                itemBusy = false;
                                if (d.isShowing())
                                    d.dismiss();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    itemBusy = false;
                                    if (d != null && d.isShowing())
                                        d.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                // Returning false leaves the long press unconsumed. Grid clicks are held off by
                // itemBusy while the dialog is open.
                d.show();
                return false;
            }
        });

        movieGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int index, long l) {

                try {
                    MovieItem item = movies.get(index);

                    if (item != null) {
                        try {
                            requestParams = new HashMap<>();
                            requestParams.clear();
                            requestParams.put("username", AppConfig.username);
                            requestParams.put("password", AppConfig.password);
                            requestParams.put("action", "get_vod_info");
                            requestParams.put("vod_id", item.streamId);
                            showMovieInfo(item.name);
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                    }
                    try {
                        // The 0-based grid index becomes the 1-based counter position.
                        currentPosition = index + 1;
                        if (movieCountView != null)
                            movieCountView.setText((currentPosition) + " / " + totalCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * POSTs the current requestParams to the player API and replaces movies with the JSON array in
     * the reply, one MovieItem per element. It then sorts the list and moves the grid to its first
     * item, reusing the adapter already set on the grid.
     */
    public final void fetchMovies() {
        RequestQueue queue = ServiceFactory.newRequestQueue(MoviesOneActivity.this);
        // The request keeps the map requestParams holds now, not a later selection's map.
        final HashMap<String, String> sentParams = requestParams;

        StringRequest postRequest = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.playerApiPath,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            // The list is emptied before parsing. A reply that is not a JSON array
                            // throws at the JSONArray constructor and is printed, leaving movies
                            // empty.
                            movies.clear();

                            // One English-locale Calendar is passed to every MovieItem.fromJson
                            // call in the loop.
                            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                            JSONArray json = new JSONArray(response);
                            for (int x = 0; x < json.length(); x++) {
                                JSONObject j = json.getJSONObject(x);
                                MovieItem movie = MovieItem.fromJson(j, calendar);
                                movies.add(movie);
                            }

                            AppData.setCurrentMovies(movies);
                            // Collections.sort is stable, so items that this comparator ranks
                            // equal keep the order AppData.setCurrentMovies gave them. "this" here is
                            // the anonymous response listener, not the activity.
                            Comparator<MovieItem> dateAddedComparator = new MovieDateComparator(this);
                            Collections.sort(movies, dateAddedComparator);
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            movieGrid.setSelection(0);
                            try {
                                // totalCount follows the new size, while currentPosition stays as
                                // it was. The counter can therefore read, for example, "3 / 40"
                                // until the grid's selection listener sets the position again.
                                totalCount = movies.size();

                                if (movieCountView != null)
                                    movieCountView.setText(currentPosition+" / " + totalCount);

                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    // Errors are only logged, and the grid keeps whatever it showed before.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.d("mylog", "Volley error : " + error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                // When no map was set, getParams returns null and Volley sends the POST without a
                // form body.
                if (sentParams == null) {
                    return null;
                }

                // Builds a new map from the copied reference on every call, so Volley never holds
                // the field's map itself.
                Map<String, String> params = new HashMap<>();

                for (String key : sentParams.keySet()) {
                    params.put(key, sentParams.get(key));
                }

                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                // Sends only a Content-Type header, declaring the form encoding that Volley uses
                // for the parameters.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // Sets a 10 second timeout with Volley's default retry count and backoff multiplier.
        // setShouldCache(false) keeps replies out of Volley's cache, so each call reaches the
        // server.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }
    /**
     * Sends the same request and parses the reply the same way as fetchMovies. It then builds a
     * new MovieAdapter over movies, with the TV cell layout on TV devices, and sets it on the
     * grid.
     */
    public final void loadMovieList() {
        RequestQueue queue = ServiceFactory.newRequestQueue(MoviesOneActivity.this);
        // The request keeps the map requestParams holds now, not a later selection's map.
        final HashMap<String, String> sentParams = requestParams;

        StringRequest postRequest = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.playerApiPath,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            movies.clear();

                            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                            JSONArray json = new JSONArray(response);
                            for (int x = 0; x < json.length(); x++) {
                                JSONObject j = json.getJSONObject(x);
                                MovieItem movie = MovieItem.fromJson(j, calendar);
                                movies.add(movie);
                            }
                            AppData.setCurrentMovies(movies);
                            // This sorts with MovieDateComparator, as fetchMovies does. As there,
                            // the final stable sort decides the order, and ties keep the
                            // setCurrentMovies order.
                            Comparator<MovieItem> dateAddedComparator = new MovieDateComparator(this);
                            Collections.sort(movies, dateAddedComparator);
                            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                                movieAdapter = new MovieAdapter(MoviesOneActivity.this, R.layout.category_text_item_androidtv, movies);
                            } else {
                                movieAdapter = new MovieAdapter(MoviesOneActivity.this, R.layout.category_text_item95, movies);
                            }

                            movieAdapter.notifyDataSetChanged();
                            // Setting the adapter makes the grid read the sorted list, and
                            // setSelection(0) then starts at the first cell.
                            movieGrid.setAdapter(movieAdapter);
                            movieGrid.setSelection(0);

                            try {
                                totalCount = movies.size();
                                if (movieCountView != null)
                                    movieCountView.setText(currentPosition+" / " + totalCount);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.d("mylog", "Volley error : " + error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                if (sentParams == null) {
                    return null;
                }

                Map<String, String> params = new HashMap<>();

                for (String key : sentParams.keySet()) {
                    params.put(key, sentParams.get(key));
                }

                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }

    /**
     * Sends get_vod_categories with the account credentials. Unlike the other request methods, it
     * copies nothing from requestParams here: MoviesPostRequest and both listeners receive the
     * activity itself.
     */
    public void loadCategories() {
        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username" , AppConfig.username);
        requestParams.put("password" , AppConfig.password);
        requestParams.put("action" , "get_vod_categories");
        RequestQueue queue = ServiceFactory.newRequestQueue(MoviesOneActivity.this);
        MoviesPostRequest postReq = new MoviesPostRequest(this, Request.Method.POST, AppConfig.serverUrl + AppConfig.playerApiPath,new MoviesResponseListener(this), new MoviesErrorListener(this));
        postReq.setRetryPolicy(new DefaultRetryPolicy(
                10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postReq.setShouldCache(false);
        queue.add(postReq);
    }
    /**
     * Static entry point used by the search dialog. It only forwards the text to filterMovies on
     * the given activity.
     */
    public static void applySearch(MoviesOneActivity moviesActivity, String text) {
        moviesActivity.filterMovies(text);
    }

    /**
     * Replaces movies with every entry of AppData.allMovies whose name contains the text,
     * comparing both in lower case. Empty text returns early and keeps the list. The text is not
     * trimmed, so " man" with a leading space matches "Iron Man" but not "Manhattan".
     */
    public final void filterMovies(String text) {

        if (text.length() == 0) {
            return;
        }

        movies.clear();

        for (MovieItem item : AppData.allMovies) {
            if (item.name.toLowerCase().contains(text.toLowerCase())) {
                movies.add(item);
            }
        }
        // The grid has no adapter until the first movie list has come.
        if (movieAdapter != null)
            movieAdapter.notifyDataSetChanged();
        // The counter restarts at the first hit, for example "1 / 7" for seven matches.
        try {
            currentPosition = 1;
            totalCount = movies.size();
            if (movieCountView != null)
                movieCountView.setText((currentPosition) + " / " + totalCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // reloads the favourite ids and, when asked with "yes", redraws the grid
    public final void refreshList(String notify) {
        // The ids come from the store, read with AppConfig.serverUrl, and the whole set is rebuilt
        // so that removed favourites drop out. The notify test ignores case, so "YES" also
        // redraws. Any other string leaves the grid untouched, which onCreate relies on before the
        // grid exists.
        try {
            if (favoritesStore != null) {
                AppData.favoriteIds.clear();
                Vector<MovieItem> favorites = favoritesStore.getFavorites(AppConfig.serverUrl);
                for (MovieItem movie : favorites) {
                    AppData.favoriteIds.add(movie.streamId);
                }
            }
            if (notify.equalsIgnoreCase("yes")) {
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches full info for the movie at movieIndex and opens MoviesOneSingleActivity with it,
     * using 7274 as the request code.
     */
    public final void openMovieDetails(final int movieIndex) {
        RequestQueue queue = ServiceFactory.newRequestQueue(MoviesOneActivity.this);
        // The request keeps the map requestParams holds now, not a later selection's map.
        final HashMap<String, String> sentParams = requestParams;
        // Uses vodInfoPath, not the player API path used by the list requests. No custom retry
        // policy is set, so Volley's defaults apply.
        final String url = AppConfig.serverUrl + AppConfig.vodInfoPath;

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response


                        try {
                            Log.d("MoviesOneActivity", "onResponse: "+response);

                            JSONObject responseObject = new JSONObject(response);
                            JSONObject infoObject = responseObject.getJSONObject("info");

                            // Each info field falls back to the text "n/a" when its key is absent,
                            // so the details screen gets a string for every extra.
                            String youtube = "n/a";
                            if (infoObject.has("youtube_trailer")) {
                                youtube = infoObject.getString("youtube_trailer");
                            }

                            String myImage = "n/a";
                            if (infoObject.has("movie_image"))
                                myImage = infoObject.getString("movie_image");

                            String gen = "n/a";
                            if (infoObject.has("genre"))
                                gen = infoObject.getString("genre");

                            String descr = "n/a";
                            if (infoObject.has("plot"))
                                descr = infoObject.getString("plot");

                            String allCast = "n/a";
                            if (infoObject.has("cast"))
                                allCast = infoObject.getString("cast");

                            String rating = "n/a";
                            if (infoObject.has("rating"))
                                rating = infoObject.getString("rating");

                            String direct = "n/a";
                            if (infoObject.has("director"))
                                direct = infoObject.getString("director");

                            String relDate = "n/a";
                            if (infoObject.has("releasedate"))
                                relDate = infoObject.getString("releasedate");

                            String dur = "n/a";
                            if (infoObject.has("duration"))
                                dur = infoObject.getString("duration");

                            // cover falls back to the text "null". It is replaced by the first
                            // entry of backdrop_path only when that key holds a non-empty array. A
                            // failure there, such as an empty array or a non-array value, is
                            // caught so the rest still goes ahead.
                            String cover = "null";
                            try {


                                if (infoObject.has("backdrop_path")) {
                                    JSONArray covers = infoObject.getJSONArray("backdrop_path");
                                    cover = (String) covers.get(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // movie_data with stream_id, name and container_extension is required.
                            // If any of them is missing, getString throws, the outer catch prints
                            // it and the details screen does not open.
                            JSONObject movieDataObj = responseObject.getJSONObject("movie_data");
                            String streamId = movieDataObj.getString("stream_id");
                            String name = movieDataObj.getString("name");
                            String streamExt = movieDataObj.getString("container_extension");


                            Intent intent = new Intent(MoviesOneActivity.this, MoviesOneSingleActivity.class);
                            intent.putExtra("movieImage", myImage);
                            intent.putExtra("movieGenre", gen);
                            intent.putExtra("moviePlot", descr);
                            intent.putExtra("movieCast", allCast);
                            intent.putExtra("movieRating", rating);
                            intent.putExtra("movieDirector", direct);
                            intent.putExtra("releaseDate", relDate);
                            intent.putExtra("duration", dur);
                            intent.putExtra("coverback", cover);
                            intent.putExtra("youtube", youtube);
                            intent.putExtra("streamId", streamId);
                            intent.putExtra("name", name);
                            intent.putExtra("streamExt", streamExt);
                            // isFav says whether the favourites row is active. mIndex and catIndex
                            // carry the grid index and the raw category position: the third movie
                            // in the first server category gives mIndex 2 and catIndex 2.
                            intent.putExtra("isFav", isFavoriteList);
                            intent.putExtra("mIndex", movieIndex);
                            intent.putExtra("catIndex", selectedCategory);

                            // onActivityResult matches this code to reload favourite state on
                            // return.
                            startActivityForResult(intent, 7274);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.d("MoviesOneActivity", "Volley error : " + error);
                    }
                }
        ) {

            @Override
            public Map<String, String> getParams() {
                if (sentParams == null) {
                    return null;
                }

                Map<String, String> params = new HashMap<>();

                for (String key : sentParams.keySet()) {
                    params.put(key, sentParams.get(key));
                }
                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };


        queue.add(postRequest);
    }
    /**
     * Fetches get_vod_info using the copied map, then fills the side panel and this activity's
     * detail fields. The title shown is movieTitle as passed in, not a value from the reply.
     */
    public final void showMovieInfo(final String movieTitle) {

        RequestQueue queue = ServiceFactory.newRequestQueue(MoviesOneActivity.this);
        // The request keeps the map requestParams holds now, not a later selection's map.
        final HashMap<String, String> sentParams = requestParams;
        String url ="";
        url = AppConfig.serverUrl + AppConfig.vodInfoPath;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response


                        try {
                            JSONObject responseObject = new JSONObject(response);
                            JSONObject infoObject = responseObject.getJSONObject("info");


                            if (infoObject.has("movie_image"))
                                posterUrl = infoObject.getString("movie_image");
                            else
                                posterUrl = "n/a";

                            if (infoObject.has("genre"))
                                genre = infoObject.getString("genre");
                            else
                                genre = "n/a";

                            if (infoObject.has("plot"))
                                plot = infoObject.getString("plot");
                            else
                                plot = "n/a";

                            if (infoObject.has("cast"))
                                cast = infoObject.getString("cast");
                            else
                                cast = "n/a";

                            if (infoObject.has("rating"))
                                rating = infoObject.getString("rating");
                            else
                                rating = "n/a";

                            if (infoObject.has("director"))
                                director = infoObject.getString("director");
                            else
                                director = "n/a";

                            if (infoObject.has("releasedate"))
                                releaseDate = infoObject.getString("releasedate");
                            else
                                releaseDate = "n/a";

                            if (infoObject.has("duration"))
                                duration = infoObject.getString("duration");
                            else
                                duration = "n/a";


                            if (infoObject.has("age"))
                                age = infoObject.getString("age");
                            else
                                age = "n/a";


                            try {
                                RequestCreator request;
                                // A real URL loads with the blue placeholder showing until the
                                // image arrives. An empty or "n/a" URL loads the placeholder
                                // itself, so the previous movie's poster does not stay. noFade
                                // shows the image without a crossfade.
                                if (posterUrl != null && !posterUrl.isEmpty() && !posterUrl.equalsIgnoreCase("n/a")) {
                                    request = Picasso.with(MoviesOneActivity.this).load(posterUrl);
                                    request.noFade();
                                    request.placeholder(R.drawable.placeholderblue1);
                                } else {
                                    request = Picasso.with(MoviesOneActivity.this).load(R.drawable.placeholderblue1);
                                    request.noFade();
                                }
                                // The callback is null, so nothing is told whether the load
                                // succeeded.
                                request.into(posterView, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            titleView.setText(movieTitle);
                            ageView.setText(""+age);
                            genreView.setText(genre);
                            yearView.setText(releaseDate);
                            lengthView.setText(duration);
                            directorView.setText(""+director);
                            castView.setText(""+cast);
                            plotView.setText(plot);

                            try {
                                Log.d("MoviesOneActivity", "onCreateView: "+rating);
                                // The rating text is halved for the bar, so "7.4" becomes 3.7.
                                // "null", empty text and "N/A" in any case give 0. Text that
                                // Float.parseFloat rejects, such as "7,4", throws and is caught,
                                // leaving the bar as it was.
                                if (rating == null || "null".equals(rating) || rating.isEmpty()){
                                    ratingBar.setRating(0);
                                }else if (rating.equalsIgnoreCase("N/A")){
                                    ratingBar.setRating(0);
                                }else {
                                    float rateFinal = (Float.parseFloat(rating)) / 2;
                                    Log.d("MoviesOneActivity", "onCreateView: "+rateFinal);
                                    ratingBar.setRating(rateFinal);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.d("MoviesOneActivity", "Volley error : " + error);
                    }
                }
        ) {

            @Override
            public Map<String, String> getParams() {
                if (sentParams == null) {
                    return null;
                }

                Map<String, String> params = new HashMap<>();

                for (String key : sentParams.keySet()) {
                    params.put(key, sentParams.get(key));
                }
                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };


        queue.add(postRequest);


    }

    /**
     * pos is the raw list position of the clicked category, read again as pos - 2 after a correct
     * pin. Unlike the long-press dialogs, this one stays cancelable, so back closes it just like
     * the cancel button.
     */
    public void showPinDialog(final int pos) {
        try {
            final Dialog dialog = new Dialog(MoviesOneActivity.this);
            LayoutInflater layoutInflater = LayoutInflater.from(MoviesOneActivity.this);
            View view = layoutInflater.inflate(R.layout.lock_dialog, null);
            final EditText pinET = (EditText) view.findViewById(R.id.lock_et);
            Button yes = (Button) view.findViewById(R.id.lock_ok_button);
            Button no = (Button) view.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Blank or spaces-only input is refused with a toast, and the dialog stays
                    // open.
                    if (pinET.getText().toString().equals("") || pinET.getText().toString().trim().length() == 0) {
                        Toast.makeText(MoviesOneActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {

                        // The entered text is compared exactly, without trimming, against
                        // AppConfig.parentPassword. On a wrong pin the dialog stays open so the user can
                        // retry.
                        if (AppConfig.parentPassword.equals(pinET.getText().toString())) {
                            requestParams = new HashMap<>();
                            requestParams.clear();
                            requestParams.put("username" , AppConfig.username);
                            requestParams.put("password" , AppConfig.password);
                            requestParams.put("action", "get_vod_streams");
                            requestParams.put("category_id" , AppData.categories.get(pos-2).id);
                            // fetchMovies is sent before the dialog closes. The grid shows the
                            // reply when it arrives.
                            fetchMovies();

                            if (dialog.isShowing())
                                dialog.dismiss();

                        } else {
                            Toast.makeText(MoviesOneActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling sends no request. The grid stays on the emptied list from the
                    // category click.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Set before super so the next clockTask run stops rescheduling.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back either consumes one press to clear categoryFocused or finishes the activity. Menu
        // opens the search dialog. Keys not consumed here still pass to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (categoryFocused) {
                categoryFocused = false;
                return true;
            } else {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showSearchDialog();
        } else if (keyCode == AppConfig.shortcutKeyCode) {
        }

        return super.onKeyDown(keyCode, event);
    }
    public void showSearchDialog() {
        try {
            // Picks the TV or phone search layout with the same isTvDevice test as onCreate,
            // asking the system for the UI mode service again.
            final Dialog d = new Dialog(MoviesOneActivity.this);
            LayoutInflater layoutInflater = LayoutInflater.from(MoviesOneActivity.this);
            View view ;
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), metrics.densityDpi)){
                view = layoutInflater.inflate(R.layout.vod_search_dialog_tv, null);
            } else {
                view = layoutInflater.inflate(R.layout.vod_search_dialog, null);
            }

            final EditText searchET = (EditText) view.findViewById(R.id.search_et);
            Button searchBtn = (Button) view.findViewById(R.id.search_ok_button);
            Button cancelBtn = (Button) view.findViewById(R.id.search_cancel_button);

            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(view);

            try {
                d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // search the movie list ...
                    if (searchET != null && searchET.getText().toString().trim().length() == 0) {
                        Toast.makeText(MoviesOneActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        // close the dialog
                        if (d.isShowing()) {
                            d.dismiss();
                        }

                        // apply the search ..
                        MoviesOneActivity.applySearch(MoviesOneActivity.this, searchET.getText().toString());
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only closes the dialog, and the current list stays as it is.
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                }
            });

            d.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
