/*
 * Shows movie categories in a list and the movies of one category in a paged grid, fetching both
 * from a remote API through a queue that runs one background download at a time. queueDownload
 * adds a deduplicated DownloadRequest, and dequeueDownload starts a MovieListTask only while no
 * other is running. The task's progress callback binds the category list, and its post-execute
 * callback binds or refreshes the grid, drops the finished request from the queue and starts the
 * next one. Category selection is debounced by sampleRunnable, and a locked category is opened
 * through a PIN dialog. Selecting a grid cell fills the detail panel, and clicking it opens one of
 * three detail screens.
 */
package com.media.valvatra;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.valvatra.controller.ApiSession;
import app.valvatra.controller.AppConfig;
import app.valvatra.controller.AppState;
import app.valvatra.controller.CategoryAdapter;
import app.valvatra.controller.DateCalculator;
import app.valvatra.controller.MarkerInterface;
import app.valvatra.controller.MovieGroup;
import app.valvatra.controller.MovieItem;
import app.valvatra.controller.StalkerApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Nearly all state is in public fields that the inner adapter, the download task and the posted
 * runnables share. MovieListTask writes movieCount, downloading and the movieGroup list from its
 * background thread, while the UI thread reads them.
 */
public class MoviesGridActivity extends AppCompatActivity implements MarkerInterface
{
    /**
     * Set in onCreate from the default display, after the height and width are snapped to standard
     * sizes. They are static, so they can be read without an instance of the activity.
     */
    public static int screenHeight;
    public static int screenWidth;

    public ListView categoryList;
    public GridView movieGrid;

    /**
     * Stays null until the first group is bound, and several methods check for null before they
     * use it. Its movieGroup field decides what the grid shows.
     */
    public MovieGridAdapter movieAdapter;
    /**
     * Holds the task started most recently. When a new task starts, the previous one is only
     * flagged cancelled, so a request already running still finishes.
     */
    public MovieListTask moviesListTask;
    /**
     * The one group object that collects search and filter results. Every search reuses it, so a
     * search view always points at this same instance. It is locked because appendMovies fills it
     * from the task's background thread.
     */
    public MovieGroup movieGroup = new MovieGroup();
    public TextView movieNameText, genreText, ageText, yearText, lengthText, directorText, actorsText,descriptionText,dateTimeText,pubDateText;
    public TextView categoryText;
    public RatingBar ratingBar;

    public ImageView posterImage;

    public RelativeLayout topLayout;

    /**
     * Created in onCreate before any adapter can draw, because getView and the selection listener
     * call it to format each movie's added date.
     */
    public DateCalculator dateCalculator;
    /**
     * A 1-based index of the selected grid cell, shown with movieCount as "n / total".
     */
    public int currentPosition = 0;
    public TextView channelsCountText;
    /**
     * The total for the group currently shown. The task sets it from the group's total on its
     * background thread, and sampleRunnable and the PIN dialog set it when they switch groups.
     */
    public int movieCount;
    /**
     * True from the moment dequeueDownload starts a task until onMovieListDownloaded handles its
     * result. It keeps a second task from starting, and onMoviesListUpdate refreshes the grid only
     * while it is set.
     */
    public boolean downloading;

    /**
     * The task checks searchQuery first, so categoryFilter is used only while searchQuery is null.
     * searchQuery holds the typed text with its spaces replaced.
     */
    public String searchQuery = null, categoryFilter = null;

    /**
     * The head entry is the request that is running. It stays in the list until
     * onMovieListDownloaded removes it, so a repeat request from getView finds an equal entry and
     * is not queued twice.
     */
    public List<DownloadRequest> downloadQueue = new ArrayList<DownloadRequest>();

    /**
     * True until the category list has been bound once. It chooses which branch onMoviesListUpdate
     * takes.
     */
    public boolean initialLoad = true;
    /**
     * Kept so that a second failed download does not stack another dialog on top of one already
     * showing.
     */
    public AlertDialog errorDialog = null;

    /**
     * Locks the same monitor as appendMovies, so a clear from the UI thread never runs at the same
     * time as an append from the task's thread. A group with a null list is left as it is.
     */
    public final void clearMovieList() {
        synchronized (movieGroup) {
            if(movieGroup.movies != null)
                movieGroup.movies.clear();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_MENU)) {
            showSearchDialog();
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (infoHidden) {
                infoHidden = false;
                return true;
            }
            refreshSdkState();
            // Only the flag is set. The task checks it at the end of its retry loop, so a request
            // already in flight still completes.
            if (moviesListTask != null) {
                moviesListTask.cancelled = true;
                moviesListTask = null;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    public  void searchMovies(String text, String category) {
        // Before any group is shown there is none to search in, and the text is dropped.
        if (movieAdapter == null)
            return;
        // Spaces become %20 and nothing else is changed, so "dark night" becomes "dark%20night".
        searchQuery = text.replaceAll(" ","%20");
        categoryFilter = category;
        // After an earlier search the adapter already shows movieGroup itself. Copying the fields
        // onto movieGroup then leaves them unchanged, and only the list is emptied.
        MovieGroup shownGroup = movieAdapter.movieGroup;
        clearMovieList();
        movieGroup.title = shownGroup.title;
        movieGroup.id = shownGroup.id;
        movieGroup.name = shownGroup.name;
        // The flag sends the task down its search or filter branch. It also makes
        // DownloadRequest.equals tell this request apart from a plain request for a group with the
        // same title.
        movieGroup.searchResult = true;
        // Equality between requests ignores the query text, so a second search while the first is
        // still queued adds nothing. The task reads searchQuery only when it runs, so it picks up
        // the latest text.
        queueDownload(movieGroup, 0, 0);
    }
    /**
     * Runs on the task's background thread. A null result is ignored, and entries flagged hidden
     * are skipped, so the list can end up shorter than the result.
     */
    public final void appendMovies(Vector<MovieItem> result) {
        if (result == null)
            return;

        synchronized (movieGroup) {
            for (MovieItem movie : result) {
                if (movie.hidden) {
                    continue;
                }

                movieGroup.movies.add(movie);
            }
        }
    }
    /**
     * Called from the task's onProgressUpdate on the UI thread. Only the category-loading path
     * publishes progress, so in practice group is null here. On the first call it binds the
     * category list, and on later calls it binds or refreshes the grid.
     */
    public void onMoviesListUpdate(MovieGroup group){
        if (initialLoad) {
            Log.d("MoviesGridActivity", "onMoviesListUpdate: called if");
            categoryList.setAdapter(new CategoryAdapter(this, AppState.getMovieGroups()));
            categoryList.invalidate();
            initialLoad = false;
            categoryList.requestFocus();
            // setSelection fires the category list's onItemSelected. That first call only sets
            // firstSelectionDone and loads nothing, so the first grid comes from
            // onMovieListDownloaded.
            categoryList.setSelection(0);
        }
        else
        {
            Log.d("MoviesGridActivity", "onMoviesListUpdate: called else");
            if(group == null)
                group = MovieGroup.byName(AppState.getGroupNames().get(0));
            if (movieAdapter == null && group != null) {
                movieAdapter = new MovieGridAdapter(this);
                movieAdapter.movieGroup = group;
                movieGrid.setAdapter(movieAdapter);
            }
            else
            {
                // When no download is running, nothing changes and the grid is not invalidated.
                if (movieAdapter == null || !downloading)
                    return;
                // A search group replaces a plain group on the adapter, but never the other way
                // round. Because every search uses the same movieGroup object, two search groups
                // here are one instance.
                if (group.searchResult && !movieAdapter.movieGroup.searchResult)
                    movieAdapter.movieGroup = group;
                movieAdapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                }
            }

            movieGrid.invalidate();
        }
    }
    /**
     * Runs on the UI thread after every task through onPostExecute, and once from onCreate with
     * null when cached groups exist. It updates the counter, binds or refreshes the grid, pops the
     * finished request and starts the next one. Last, when the API reported a nonzero status, it
     * shows a dialog that finishes the activity once dismissed.
     */
    public void onMovieListDownloaded(MovieGroup group)
    {
        // After onDestroy nothing is done, and the queue is left as it is.
        if (destroyed)
            return;
        try{
            if (channelsCountText != null)
                channelsCountText.setText(currentPosition+" / "+movieCount);

            Log.d("MoviesGridActivity", "onMovieListDownloaded: movies");
            if (movieAdapter == null) {
                Log.d("MoviesGridActivity", "onMovieListDownloaded: if movies");
                // The group is null after the category download and on the onCreate call. The
                // first stored group is then shown, if there is one.
                if(group == null && !AppState.getGroupNames().isEmpty())
                    group = MovieGroup.byName(AppState.getGroupNames().get(0));
                if (group != null) {
                    Log.d("MoviesGridActivity", "onMovieListDownloaded: comes in else movies " + group.entries.size());
                    movieAdapter = new MovieGridAdapter(this);
                    movieAdapter.movieGroup = group;
                    movieGrid.setAdapter(movieAdapter);
                }
            }
            else
            {
                Log.d("MoviesGridActivity", "onMovieListDownloaded: else movies");
                if(group != null) {
                    if (group.searchResult && !movieAdapter.movieGroup.searchResult)
                        movieAdapter.movieGroup = group;
                }
                movieAdapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                }
                movieGrid.invalidate();
            }
            // The head is the request that just finished. On the call from onCreate the queue is
            // empty, so remove(0) throws IndexOutOfBoundsException. The catch below turns that
            // into an early return, and no error dialog is built on that path.
            downloadQueue.remove(0);
            downloading = false;
            refreshSdkState();
            // Clearing downloading before this call lets dequeueDownload start the next queued
            // request at once.
            dequeueDownload();

            // A status of 0 means no dialog. The isShowing check keeps a second failure from
            // replacing a dialog that is still visible.
            if (StalkerApi.lastStatus == 0 || (errorDialog != null && errorDialog.isShowing()))
                return;

            // An accountStatus of 1 picks the expired-account text, and any other value picks the
            // connection text. In both, OK cancels the dialog, and the dismiss listener then
            // finishes the activity.
            if (AppConfig.accountStatus == 1) {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Account Expired");
                errorDialog.setMessage("Please contact your provider.\nOR \n" +
                        "Exit dialog and go to servers option. and connect to your server again.");
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            else
            {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Error");
                errorDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \n" +
                        "Exit dialog and go to servers option. and connect to your server again.");
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        // Kept apart from the try above, so an exception thrown by show is swallowed without
        // undoing the queue work already done.
        try {
            errorDialog.show();
        } catch (Exception e) {
        }

    }
    /**
     * Runs one queued request. With a null group it fetches the category list and the first page
     * of the first category, and otherwise it fetches a search, a filter or a page of the given
     * group. It is always created in dequeueDownload with this activity as activity.
     */
    public class MovieListTask extends AsyncTask<String, String, String> {
        public MoviesGridActivity activity;
        public MovieGroup group;
        /**
         * page is passed to the page load, and limit is passed to every API call that takes one.
         * For grid pages, limit is page+1.
         */
        public int page, limit;
        public boolean cancelled = false;

        public MovieListTask(MoviesGridActivity activity, MovieGroup group, int page, int limit) {
            this.activity = activity;
            this.page = page;
            this.limit = limit;
            this.group = group;
        }

        @Override
        public String doInBackground(String... params) {
            // dequeueDownload has already set this, so the write from the background thread
            // repeats the same value.
            activity.downloading = true;
            // retry is set only by a 403 status from the category call. invalidUsernameCount caps
            // the attempts: the first two 403s give counts 1 and 2, both below 3, so they retry,
            // and the third gives 3 and stops. That allows at most three category fetches.
            int retry = 0, invalidUsernameCount = 0;
            Log.d("MoviesGridActivity", "doInBackground: called movies");
            Vector<MovieItem> result;
            do {
                MovieGroup tempGroup = group;
                // The handshake and login run when no token is stored yet and on every retry. The
                // token is static in ApiSession, so every task shares it.
                if (retry != 0 || ApiSession.token == null) {
                    ApiSession.token = StalkerApi.handshake(ApiSession.host, null);

                    int loginStatus = StalkerApi.authorize(ApiSession.host, null, ApiSession.token, activity);
                    // login status 2 ends the task the same way as the other statuses below
                    if (loginStatus == 2) {
                        return null;
                    }
                    // A return skips the loop, but AsyncTask still calls onPostExecute, so the
                    // queue still moves on.
                    if (loginStatus != 0) {
                        return null;
                    }
                }

                // Search wins over filter. Each branch appends its result to the activity's
                // movieGroup and breaks, so these paths never retry.
                if (tempGroup != null && tempGroup.searchResult && activity.searchQuery != null){
                    result = StalkerApi.searchMovies(ApiSession.host, null, ApiSession.token, tempGroup, limit, activity.searchQuery);
                    activity.appendMovies(result);
                    try{
                        movieCount = group.total;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }

                if(tempGroup != null && tempGroup.searchResult && activity.categoryFilter != null)
                {
                    result = StalkerApi.loadFilteredMovies(ApiSession.host, null, ApiSession.token, tempGroup,limit, activity.categoryFilter);
                    activity.appendMovies(result);
                    break;
                }

                try{
                    // A null group asks for the category list. The groups are stored, progress is
                    // published so the UI thread binds the list, and then the requested page of
                    // the first group is loaded.
                    if (group == null) {
                        Vector<MovieGroup> groups = StalkerApi.loadCategories(ApiSession.host, null, ApiSession.token);
                        // The retry decision comes from the status left by loadCategories and is
                        // checked at the bottom of the loop.
                        if (StalkerApi.lastStatus == 403 && ++invalidUsernameCount < 3)
                            retry = 1;
                        else
                            retry = 0;
                        if (!groups.isEmpty()) {
                            AppState.storeMovieGroups(groups, MoviesGridActivity.this);
                            // publishProgress reaches onProgressUpdate on the UI thread while this
                            // thread goes on to load movies.
                            publishProgress(params);
                            result = StalkerApi.loadMovies(ApiSession.host, null, ApiSession.token, AppState.getMovieGroups().get(0), page, limit);
                            AppState.addMovies(result);
                            try{
                                movieCount = AppState.getMovieGroups().get(0).total;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        // The normal path for a grid page. The result goes into AppState, and the
                        // group's total becomes the count shown in the counter.
                        result = StalkerApi.loadMovies(ApiSession.host, null, ApiSession.token, group, page, limit);
                        AppState.addMovies(result);
                        try{
                            movieCount = group.total;
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            } while (retry != 0 && !cancelled);
            return null;
        }

        @Override
        public void onProgressUpdate(String... args) {
            // Runs on the UI thread. It calls the enclosing activity, which is the same instance
            // as the activity field.
            onMoviesListUpdate(group);
        }

        @Override
        public void onPostExecute(String result) {
            // Runs even when doInBackground returned early, which keeps the queue moving. After
            // cancel(true) from onDestroy, AsyncTask calls onCancelled instead, so this is
            // skipped.
            activity.onMovieListDownloaded(group);
        }
    };

    /**
     * getCount reports the group's full total, not the number already loaded. The grid can
     * therefore scroll to positions with no data yet, and getItem and getView queue that
     * position's page and show a blank cell until it arrives.
     */
    public class MovieGridAdapter extends BaseAdapter {
        public MovieGroup movieGroup;
        /**
         * Updated by getItemId with each position the grid asks about.
         */
        public int lastPosition = -1;
        public LayoutInflater inflater;
        public MovieGridAdapter(Context c) {
            inflater= (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // Returning the total is what lets the grid reach unloaded positions. That in turn is
            // what triggers paged downloads.
            int count = movieGroup.total;
            Log.d("MoviesGridActivity", "getCount() movies "+count);
            return count;
        }

        @Override
        public Object getItem(int position) {
            if (position < 0)
                return null;
            // The group titled "*" reads from AppState.allMovies unless it is a search result, and
            // all other groups read their own list. getView and the click listener use the same
            // rule.
            if (movieGroup.title.equalsIgnoreCase("*") && !movieGroup.searchResult) {
                if (position < AppState.allMovies.size())
                    return AppState.allMovies.get(position);
                if (position >= movieGroup.total)
                    return AppState.allMovies.get(position);
            } else {
                if (position < movieGroup.movies.size())
                    return movieGroup.movies.get(position);
                if (position >= movieGroup.total)
                    return movieGroup.movies.get(position);
            }

            // With a pageSize of 20, position 45 gives page 2, so the request is
            // queueDownload(group, 2, 3) with page+1 as the limit. The null return tells the
            // selection listener to leave the detail panel as it is.
            int page = position/movieGroup.pageSize;
            queueDownload(movieGroup, page, page+1);
            return null;
        }

        @Override
        public long getItemId(int position) {
            lastPosition = position;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            // Grid cells are recycled, so the layout is inflated only when no old view is passed
            // in.
            if(convertView==null)
                convertView = inflater.inflate(R.layout.category_text_item93, viewGroup ,false);

            ImageView movie_logoIcon = (ImageView) convertView.findViewById(R.id.movie_logo);
            TextView label = (TextView) convertView.findViewById(R.id.label);
            TextView pubDate = (TextView)convertView.findViewById(R.id.pub_date);

            if (movieGroup.title.equalsIgnoreCase("*") && !movieGroup.searchResult) {
                if ((position < AppState.allMovies.size() || position >= movieGroup.total)) {
                    MovieItem movie = AppState.allMovies.get(position);
                    label.setText(movie.name);
                    // The literal text "null" marks a missing date and is shown as a fixed
                    // fallback text instead of being parsed.
                    if(movie.added.equals("null")){
                        pubDate.setText("January 1970");
                    }else{
                        // formatDate turns the raw value into the text that describeDate parses,
                        // which then gives a relative label such as "Yesterday" or a month and
                        // year.
                        pubDate.setText(describeDate(dateCalculator.formatDate(movie.added)));
                    }
                    try{
                        // The same drawable is used while the image loads and when it fails, so a
                        // missing logo looks like one that is still loading.
                        RequestCreator request = Picasso.with(MoviesGridActivity.this).load(movie.logoUrl);
                        request.noFade();
                        request.placeholder(R.drawable.placeholderblue1);
                        request.error(R.drawable.placeholderblue1);
                        request.into(movie_logoIcon, null);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                else{
                    // Same page arithmetic as getItem. The cell is blanked now, and it is filled
                    // when onMovieListDownloaded calls notifyDataSetChanged after the page
                    // arrives.
                    int page = position/movieGroup.pageSize;
                    queueDownload(movieGroup, page, page+1);
                    label.setText("");
                    pubDate.setText("");
                }
            }
            else {
                if ((position < movieGroup.movies.size() || position >= movieGroup.total)) {
                    MovieItem movie = movieGroup.movies.get(position);
                    label.setText(movie.name);
                    if(movie.added.equals("null")){
                        pubDate.setText("January 1970");
                    }else{
                        pubDate.setText(describeDate(dateCalculator.formatDate(movie.added)));
                    }
                    try{
                        RequestCreator request = Picasso.with(MoviesGridActivity.this).load(movie.logoUrl);
                        request.noFade();
                        request.placeholder(R.drawable.placeholderblue1);
                        request.error(R.drawable.placeholderblue1);
                        request.into(movie_logoIcon, null);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                else{
                    int page = position/movieGroup.pageSize;
                    queueDownload(movieGroup, page, page+1);
                    label.setText("");
                    pubDate.setText("");
                }
            }
            return convertView;
        }
    }
    /**
     * A request equal to one already in the queue, including the one running, is not added again.
     * Either way dequeueDownload is then called, which does nothing while a task runs.
     */
    public void queueDownload(MovieGroup group, int page, int limit) {
        DownloadRequest item = new DownloadRequest(group, page, limit);

        boolean found = false;
        for (DownloadRequest req : downloadQueue) {
            if (!req.equals(item))
                continue;
            found = true;
            Log.d("downloads", "found same download item "+page+" "+limit);
            break;
        }

        if (!found)
            downloadQueue.add(item);
        dequeueDownload();
    }
    /**
     * Starts the head request when idle. The head is not removed here, but only in
     * onMovieListDownloaded once the task ends.
     */
    public void dequeueDownload()
    {

        if (downloadQueue.isEmpty() || downloading)
            return;

        DownloadRequest req = downloadQueue.get(0);
        // Set before execute so that any queueDownload reached during this call cannot start a
        // second task.
        this.downloading = true;
        // A previous task has normally finished by now, because downloading was false. The flag
        // only stops a retry loop that may still be running.
        if (moviesListTask != null) {
            moviesListTask.cancelled = true;
        }
        Log.d("MoviesGridActivity", "dequeueDownload: ");
        // The request's page and limit are passed on to the task.
        moviesListTask = new MovieListTask(this, req.group, req.page, req.limit);
        moviesListTask.execute ();
        notifySdkChanged();
    }
    /**
     * Identifies a download for deduplication in downloadQueue.
     */
    public class DownloadRequest {
        public MovieGroup group;
        public int page, limit;
        public DownloadRequest(MovieGroup group, int page, int limit) {
            this.group = group;
            this.page = page;
            this.limit = limit;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof DownloadRequest))
                return false;
            DownloadRequest req = (DownloadRequest)other;
            if (req.group == null && group == null)
                return true;
            if (req.group == null || group == null)
                return false;
            if (req.group.searchResult != group.searchResult)
                return false;
            return (req.group.title.equalsIgnoreCase(group.title) && req.page == page && req.limit == limit);
        }
    }
    public void refreshSdkState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
        }

    }
    /**
     * With no active network, getActiveNetworkInfo gives null, and the result is false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }
    public void notifySdkChanged() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
        }
    }


    /**
     * Visible while a category selection is waiting for the debounce to settle. Its visibility
     * also tells onItemSelected whether a polling loop is already running.
     */
    public ImageView sampleImage;
    /**
     * Set once sampleRunnable has acted. While it is false, the runnable keeps posting itself.
     */
    public boolean sampleHidden;
    /**
     * SystemClock uptime of the latest category selection, which sampleRunnable measures against.
     */
    public long lastSelectionTime;
    /**
     * The first onItemSelected, caused by the initial selection, only sets this flag and loads
     * nothing.
     */
    public boolean firstSelectionDone;
    public LinearLayout groupInfoLayout;
    /**
     * Set by the grid's Back handler and consumed by onKeyDown, so one Back press hides the info
     * panel instead of closing the screen.
     */
    public boolean infoHidden;
    public HorizontalScrollView horizontalScroll;
    /**
     * The index into AppState.getMovieGroups() that sampleRunnable will load.
     */
    public int pendingIndex;
    /**
     * Set in onDestroy. The clock stops reposting itself, and late download results are ignored.
     */
    public boolean destroyed;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movies_grid);

        try{
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);

            // Glide loads the background drawable, and the layout is black while it loads or when
            // the load fails.
            Glide
                    .with(this)
                    .load(R.drawable.chan_list_background)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            topLayout.setBackground(resource);
                        }
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesGridActivity.this, R.color.colorBlack));
                        }
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesGridActivity.this, R.color.colorBlack));
                        }
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        }catch (Exception e){
            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesGridActivity.this, R.color.colorBlack));
            e.printStackTrace();
        }

        movieNameText = (TextView) findViewById(R.id.movie_name_is);
        genreText = (TextView) findViewById(R.id.genre);
        ageText = (TextView) findViewById(R.id.age);
        yearText = (TextView) findViewById(R.id.year);
        lengthText = (TextView) findViewById(R.id.length);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        directorText = (TextView) findViewById(R.id.director);
        actorsText = (TextView) findViewById(R.id.actors);
        descriptionText = (TextView) findViewById(R.id.description);
        posterImage = (ImageView) findViewById(R.id.poster);
        pubDateText = (TextView) findViewById(R.id.img_pub_date);
        dateCalculator = new DateCalculator();
        horizontalScroll = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);
        sampleImage = (ImageView) findViewById(R.id.sample_img);

        categoryText = (TextView) findViewById(R.id.channels_category);

        firstSelectionDone = false;
        groupInfoLayout = (LinearLayout)findViewById(R.id.group_info_layout);

        // The screen stays on and the window is fullscreen. On Lollipop and later,
        // HomeActivity.hideSystemUi hides the system bars as well.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if ( actionBar != null ) {
            actionBar.hide();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HomeActivity.hideSystemUi(this);
        }

        // The static movie and group caches are emptied each time the activity is created.
        // AppState.getMovieGroups() is checked at the end of onCreate to decide whether categories
        // must be fetched.
        AppState.allMovies.clear();
        AppState.groupNames.clear();
        MovieGroup.allGroups.clear();
        MovieGroup.groupsByName.clear();
        MovieItem.moviesByTitle.clear();
        MovieItem.moviesById.clear();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        try{
            dateTimeText = (TextView) findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
            String currentTime = sdfTime.format(cal.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String strDate = sdf.format(cal.getTime());
            dateTimeText.setText( currentTime + " | " + strDate );
            // The clock is written once now, and clockRunnable then refreshes it every 20 seconds.
            new Handler().postDelayed(clockRunnable, 20000);
        }catch (Exception e){
            e.printStackTrace();
        }



        categoryList = (ListView)findViewById(R.id.cat_list);
        movieGrid = (GridView)findViewById(R.id.vod_chan_list);
        channelsCountText = (TextView) findViewById(R.id.channels_count);


        // Back from the grid slides the scroll view left, hides the info panel and sets
        // infoHidden. Returning false lets the key also reach onKeyDown, which consumes it because
        // of that flag.
        movieGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    infoHidden=true;
                    horizontalScroll.setSmoothScrollingEnabled(true);
                    horizontalScroll.arrowScroll(View.FOCUS_LEFT);
                    if (groupInfoLayout != null)
                        groupInfoLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });


        // D-pad right from the category list focuses the grid at its first cell, slides the scroll
        // view right and shows the info panel. Returning false leaves normal focus handling in
        // place.
        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    try{
                        Log.d("MoviesGridActivity", "onKey: calls");

                        movieGrid.setSelection(0);
                        movieGrid.requestFocus();

                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_RIGHT);
                        if (groupInfoLayout != null)
                            groupInfoLayout.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        // Focus coming back to the category list hides the info panel.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (groupInfoLayout != null)
                        groupInfoLayout.setVisibility(View.GONE);
                }
            }
        });

        // These ids tie the two views together for left and right d-pad moves.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        movieGrid.setNextFocusLeftId(R.id.cat_list);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("MoviesGridActivity", "metrics density: "+metrics.density);


        WindowManager windowManager = (WindowManager) getSystemService(MoviesGridActivity.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // For example, a reported height of 1200 becomes 1080 and 700 becomes 720. Values outside
        // both ranges are kept.
        screenHeight = display.getHeight();
        Log.d("MoviesGridActivity", "Height: " + screenHeight);
        // snap the reported size to the nearest standard TV resolution
        if(screenHeight>1000 && screenHeight<1400)
            screenHeight = 1080;
        else if(screenHeight>650 && screenHeight<800)
            screenHeight = 720;


        // For example, 1900 becomes 1920 and 1300 becomes 1280. Other widths are kept.
        screenWidth = display.getWidth();
        Log.d("MoviesGridActivity", "Width: " + screenWidth);

        if(screenWidth>1850 && screenWidth<2000)
            screenWidth = 1920;
        else if(screenWidth>1200 && screenWidth<1350)
            screenWidth = 1280;


        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        // Only a density of DENSITY_560 changes the column count, to 5. Every other density keeps
        // the count from the layout.
        if ((densityDpi == DisplayMetrics.DENSITY_560)) {
            movieGrid.setNumColumns(5);
        }


        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, final long id) {
                try {
                    TextView label = (TextView) view.findViewById(R.id.label);
                    if(label != null && categoryText != null){
                        // The header shows the selected category's label after the "Group" prefix,
                        // and both branches write the same text.
                        if (position == 0){
                            categoryText.setText("Group  |  "+label.getText().toString());
                        }else {
                            categoryText.setText("Group  |  "+label.getText().toString());
                        }
                    }

                    // Debounce: each selection after the first records its index and time. When
                    // sampleImage is already visible, a polling loop is running, so only the time
                    // is refreshed. Otherwise a loop is started that checks every 100 ms.
                    if (firstSelectionDone) {
                        pendingIndex = position;
                        if (sampleImage.getVisibility() == View.VISIBLE) {
                            lastSelectionTime = SystemClock.uptimeMillis();
                        } else {
                            sampleHidden = false;
                            new Handler().postDelayed(sampleRunnable, 100);
                            lastSelectionTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    firstSelectionDone = true;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try{
                    // Movies are looked up only among the ones already loaded, so clicking a
                    // position whose page has not arrived does nothing. The chosen movie, position
                    // and group are stored in AppState for the detail screen to read.
                    if (isNetworkConnected()) {
                        MovieItem movie = null;
                        MovieGroup tempGroup = movieAdapter.movieGroup;

                        if (tempGroup.title.equalsIgnoreCase("*") && !tempGroup.searchResult) {
                            if (AppState.allMovies.size() > position)
                                movie = AppState.allMovies.get(position);
                        } else {
                            if (tempGroup.movies.size() > position)
                                movie = tempGroup.movies.get(position);
                        }

                        if (movie != null) {
                            AppState.selectedMovie = movie;
                            AppState.selectedPosition = position;
                            AppState.selectedGroup = tempGroup;
                            // A kinopoisk id (the drama's id in the image service) takes precedence
                            // over an episode list. A movie with neither opens the single movie screen.
                            if(!movie.kinopoiskId.isEmpty()){
                                Log.d("MoviesGridActivity", "onItemClick: drama viva");
                                Intent movieIntent = new Intent(MoviesGridActivity.this, MoviesVivaDramaDetailActivity.class);
                                startActivity(movieIntent);
                            }else if(movie.series != null && movie.series.size()>0) {
                                Log.d("MoviesGridActivity", "onItemClick: drama detail");
                                Intent movieIntent = new Intent(MoviesGridActivity.this, MoviesDramaDetailActivity.class);
                                startActivity(movieIntent);
                            } else {
                                Intent movieIntent = new Intent(MoviesGridActivity.this,MoviesSingleActivity.class);
                                startActivity(movieIntent);
                            }
                        }
                    }
                    else {
                        Toast.makeText(MoviesGridActivity.this,
                                "Please make sure that device is properly connected to network." , Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(MoviesGridActivity.this,
                            "e: "+e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
        }
        movieGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
            {
                try{
                    // getItem may queue the position's page and return null, in which case only
                    // the counter below is updated.
                    MovieItem movie = (MovieItem) movieAdapter.getItem(position);
                    if (movie != null) {
                        try{
                            RequestCreator request = Picasso.with(MoviesGridActivity.this).load(movie.logoUrl);
                            request.noFade();
                            request.placeholder(R.drawable.placeholderblue1);
                            request.error(R.drawable.placeholderblue1);
                            request.into(posterImage, null);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        movieNameText.setText(movie.name);
                        // Concatenating with an empty string turns a null field into the text
                        // "null" instead of throwing.
                        ageText.setText(movie.age+"");
                        genreText.setText(movie.category+"");
                        yearText.setText(movie.year+"" );
                        lengthText.setText(movie.time+" Min" );
                        directorText.setText(movie.director+"" );
                        actorsText.setText(movie.actors+"" );
                        descriptionText.setText(movie.tag);

                        if(movie.added.equals("null")){
                            pubDateText.setText("January 1970");
                        }else{
                            pubDateText.setText(describeDate(dateCalculator.formatDate(movie.added)));
                        }
                        try {
                            Log.d("MoviesGridActivity", "onCreateView: "+movie.imdbRating);
                            // The rating string is halved to fit the bar, so "7.4" gives 3.7.
                            // Null, empty, "null" and "N/A" give 0. A string that does not parse
                            // is caught and leaves the previous rating.
                            if (movie.imdbRating == null || movie.imdbRating.equals("null") || movie.imdbRating.isEmpty() ) {
                                ratingBar.setRating(0);
                            } else {
                                if (!movie.imdbRating.equalsIgnoreCase("N/A")) {
                                    float rating = Float.parseFloat(movie.imdbRating)/2;
                                    Log.d("MoviesGridActivity", "onCreateView: "+rating);
                                    ratingBar.setRating(rating);
                                } else {
                                    ratingBar.setRating(0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    currentPosition = position+1;

                    try{
                        if (channelsCountText != null)
                            channelsCountText.setText(currentPosition+" / "+movieCount);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With no cached groups, a null request fetches the categories. Otherwise the cached list
        // is bound, the "*" group is shown if it exists, and onMovieListDownloaded(null) refreshes
        // the counter.
        if(AppState.getMovieGroups().isEmpty()){
            queueDownload(null, 0, 1);
        }
        else {
            categoryList.setAdapter(new CategoryAdapter(this, AppState.getMovieGroups()));
            categoryList.invalidate();
            initialLoad = false;
            MovieGroup group = MovieGroup.groupsByName.get("*");
            if (group != null) {
                movieAdapter = new MovieGridAdapter(this);
                movieAdapter.movieGroup = group;
                movieGrid.setAdapter(movieAdapter);
                movieGrid.invalidate();
            }
            onMovieListDownloaded(null);
        }
        destroyed = false;
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When either the fullscreen or the hide-navigation flag is cleared, the system UI
                // is hidden again after 2 seconds.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity.hideSystemUi(MoviesGridActivity.this);
                        }
                    }, 2000);
                }
            }
        });
    }
    public Thread workerThread;
    // loads the selected category once the selection has settled for 500 ms
    public Runnable sampleRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                // Polls every 100 ms. For example, after a selection at 0 ms, the checks at 100 to
                // 500 ms see at most 500 ms and repost, and the first check past 500 ms loads the
                // group. Any new selection resets the clock.
                if (SystemClock.uptimeMillis() - lastSelectionTime > 500) {
                    sampleHidden = true;
                    sampleImage.setVisibility(View.GONE);
                    // pendingIndex indexes AppState.getMovieGroups(), the same list the category
                    // adapter was built from.
                    final MovieGroup group = AppState.getMovieGroups().get(pendingIndex);

                    // A lockState of 0 loads the group at once, and any other value asks for the
                    // PIN first.
                    if (group.lockState == 0) {
                        if (movieAdapter == null)
                            movieAdapter = new MovieGridAdapter(MoviesGridActivity.this);
                        movieAdapter.movieGroup = group;

                        // A page is requested only when fewer than pageSize movies are loaded, or
                        // when the group's total is still 0. The "*" group counts
                        // AppState.allMovies instead of its own list.
                        if (group.title.equalsIgnoreCase("*") && !group.searchResult) {
                            if (AppState.allMovies.size() < group.pageSize)
                                queueDownload(group, 0, 1);
                        } else {
                            if (group.total == 0 || group.movies.size() < group.pageSize)
                                queueDownload(group, 0, 1);
                        }
                        movieAdapter.notifyDataSetChanged();
                        // Setting the adapter again resets the grid to its top, which is why the
                        // counter restarts at "1 / total".
                        movieGrid.setAdapter(movieAdapter);
                        if (channelsCountText != null) {
                            movieCount = group.total;
                            channelsCountText.setText("1" + " / " + movieCount);
                        }
                    } else {
                        showPinDialog(group);
                    }
                } else if (!sampleHidden) {
                    new Handler().postDelayed(sampleRunnable, 100);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };
    /**
     * Writes the time as HH:mm and the date as the full weekday, day, month name and year, then
     * reposts itself every 20 seconds until the activity is destroyed.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {

            try{
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeText != null)
                    dateTimeText.setText(sdfTime.format(cal.getTime()) + " | " + sdf.format(cal.getTime()));
                if (!destroyed)
                    new Handler().postDelayed(clockRunnable, 20000);
            }catch (Exception e){
                Log.d("Alex","Exception in setTime");
            }
        }};




    @Override
    public void onDestroy(){
        // destroyed is set first, so callbacks that are already posted return early. cancel(true)
        // interrupts the running task, and AsyncTask skips onPostExecute for a cancelled task.
        destroyed = true;
        if (moviesListTask != null)
            moviesListTask.cancel(true);
        moviesListTask = null;
        if (workerThread != null && workerThread.isAlive())
            workerThread.stop();
        workerThread = null;
        super.onDestroy();
    }
    /**
     * addedDate must be in d/M/yyyy form, the same pattern used for today's date here, because
     * daysBetween compares the two and the fallback parses addedDate with it. A date that does not
     * parse gives the text "month".
     */
    public final String describeDate(String addedDate)
    {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dt = new SimpleDateFormat("d/M/yyyy");
        String currentDate = dt.format(cal.getTime());

        long diff = dateCalculator.daysBetween(addedDate,currentDate);

        // 0 days gives "Today", 1 gives "Yesterday", 2 to 7 give "Last Week". Anything else,
        // including 8 or more days or a negative difference, falls through to the month and year
        // of addedDate.
        if (diff == 0) {
            return "Today";}
        if (diff == 1) {
            return "Yesterday";}
        if (diff == 2 || diff == 3 || diff == 4 || diff == 5 || diff == 6 || diff == 7) {
            return "Last Week";}

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
            Date date1 = dt.parse(addedDate);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            // The month name comes from the default locale.
            return sdf.format(cal1.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "month";
        }
    }


    /**
     * Shows a dialog asking for the parental PIN, and opens the group only when the entered text
     * matches.
     */
    public void showPinDialog(MovieGroup group) {
        try{
            final Dialog dialog = new Dialog(this);
            LayoutInflater layoutInflater = getLayoutInflater();
            View alertLayout = layoutInflater.inflate(R.layout.lock_dialog, null);
            final EditText pinInput =(EditText) alertLayout.findViewById(R.id.lock_et);
            Button ok = (Button) alertLayout.findViewById(R.id.lock_ok_button);
            Button cancel = (Button) alertLayout.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(alertLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e){
                e.printStackTrace();
            }
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input is rejected with a toast before any comparison, and the dialog
                    // stays open.
                    if (pinInput.getText().toString().equals("") || pinInput.getText().toString().isEmpty()) {
                        Toast.makeText(MoviesGridActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        String enteredPin = pinInput.getText().toString();
                        String correctPin = StalkerApi.parentalPin;
                        // The entered code is compared as text with StalkerApi.parentalPin. On a match
                        // the group is loaded exactly as an unlocked selection is in
                        // sampleRunnable.
                        if(correctPin.equals(enteredPin)){
                            if (movieAdapter == null)
                                movieAdapter = new MovieGridAdapter(MoviesGridActivity.this);
                            movieAdapter.movieGroup = group;

                            if (group.title.equalsIgnoreCase("*") && !group.searchResult) {
                                if (AppState.allMovies.size() < group.pageSize)
                                    queueDownload(group, 0, 1);
                            } else {
                                if (group.total == 0 || group.movies.size() < group.pageSize)
                                    queueDownload(group, 0, 1);
                            }
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.setAdapter(movieAdapter);
                            if (channelsCountText != null && group != null) {
                                movieCount = group.total;
                                channelsCountText.setText("1" + " / " + movieCount);
                            }

                            // The dialog closes only on a match. A wrong PIN leaves it open for
                            // another try.
                            if(dialog.isShowing())
                                dialog.dismiss();
                        }
                        else{
                            Toast.makeText(MoviesGridActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog.isShowing())
                        dialog.dismiss();
                }
            });

            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        Log.d("MoviesGridActivity", "onActivityResult req="+req+", res="+res);
        refreshSdkState();
        if(req == 100 && AppState.getMovieGroups().isEmpty()) {
            queueDownload(null, 0, 1);
        }
        HomeActivity.hideSystemUi(this);
    }


    /**
     * Builds a search dialog. Empty text is rejected with a toast. Otherwise the dialog closes and
     * searchMovies runs with no category, which also clears any earlier categoryFilter.
     */
    public void showSearchDialog() {
        try{
            final Dialog dialog = new Dialog(this);
            LayoutInflater layoutInflater = getLayoutInflater();
            View alertLayout = layoutInflater.inflate(R.layout.vod_search_dialog, null);
            final EditText searchInput =(EditText) alertLayout.findViewById(R.id.search_et);
            Button ok = (Button) alertLayout.findViewById(R.id.search_ok_button);
            Button cancel = (Button) alertLayout.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(alertLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e){
                e.printStackTrace();
            }
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchInput != null && searchInput.getText().toString().isEmpty()) {
                        Toast.makeText(MoviesGridActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if(dialog.isShowing())
                            dialog.dismiss();
                        searchMovies(searchInput.getText().toString(),null);
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog.isShowing())
                        dialog.dismiss();
                }
            });
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
