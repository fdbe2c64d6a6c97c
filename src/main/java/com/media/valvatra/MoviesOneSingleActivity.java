/*
 * Shows one movie's details screen. It reads the title, poster, rating, cast and other metadata
 * from the launching intent's extras, fills the views, sets a header background, and starts a
 * looping YouTube trailer when an id is given. The play button records the movie in history, then
 * opens ExoNewMoviesPlayerActivity with request code 99 and a stream URL built from
 * AppConfig.serverUrl, the stored username and password, streamId and streamExt. When that player
 * returns, onActivityResult takes a movie id from the static incoming fields. loadMovieInfo then
 * POSTs a get_vod_info form, refills the same views from the reply and reuses the trailer player.
 * trailerMayPlay is shared between the lifecycle callbacks and the player listener.
 */
package com.media.valvatra;

import shared.media.app.helper.ServiceFactory;
import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.AppData;
import app.media.controller.PosterLoadListener;
import app.valvatra.controller.storage.HistoryStore;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoviesOneSingleActivity extends AppCompatActivity {

    /**
     * Static, so shared across instances. onActivityResult reads these two to choose which movie
     * to reload after the player returns, and ignores the result intent.
     */
    public static String incomingStreamId;
    public static int incomingMIndex;
    /**
     * These text fields start empty, but onCreate overwrites them with getString, which yields
     * null for any extra the intent lacks. loadMovieInfo later replaces them with response values
     * or "n/a".
     */
    public String movieImage = "";
    public String movieGenre = "";
    public String moviePlot = "";
    public String movieCast = "";
    public String movieRating = "";
    public String movieDirector = "";
    public String releaseDate = "";
    public String duration = "";
    /**
     * Together with username and password these form the playback URL; for example, streamId 123
     * and streamExt mkv end it in /123.mkv.
     */
    public String streamId;
    public String name;
    public String streamExt;
    public TextView movieTitle;
    public ImageView movieImg;
    public TextView director;
    public TextView year;
    public TextView genre;
    public TextView length;
    public TextView cast;
    public TextView description;
    public RatingBar ratingBar;
    public Button playMovieBtn;
    /**
     * Copied once from AppConfig in onCreate, so playback URLs use these values even if AppConfig
     * changes afterwards.
     */
    public String username;
    public String password;
    public RelativeLayout relativeLayout;
    public HistoryStore historyStore;
    public String youtubeId;
    /**
     * True while the activity is in the foreground: onResume sets it, onPause clears it, and the
     * trailer listener pauses a newly ready player when it is false.
     */
    public boolean trailerMayPlay;
    /**
     * Passed unchanged to the player as mIndex and catIndex; movieIndex is replaced from
     * incomingMIndex when the player returns.
     */
    public int movieIndex;
    public int incomingCatIndex;
    /**
     * Filled in onCreate and read again in the play button handler, where densityDpi feeds the TV
     * check.
     */
    public DisplayMetrics metrics;
    public boolean isTablet;

    public YouTubePlayerView youtubePlayerView;
    /**
     * Set only once the YouTube player reports ready and null until then; onPause and
     * loadMovieInfo skip it while it is null.
     */
    public YouTubePlayer trailerPlayer;
    /**
     * Form fields for the get_vod_info request, built in onActivityResult and copied into the
     * request body by getParams.
     */
    public HashMap<String, String> requestParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isTablet comes from a boolean resource, so its value follows the resource qualifiers the
        // device matches.
        isTablet = this.getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("MoviesOneSingleActivity", "onCreate: "+isTablet+" "+metrics.densityDpi+" "+metrics.density+" "+metrics.widthPixels+" "+metrics.heightPixels);
        // The TV layout is chosen when HomeActivity.isTvDevice accepts the UiModeManager and
        // screen density; the same test later picks the play path.
        setContentView(HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), metrics.densityDpi) ? R.layout.activity_movies_one_single_tv : R.layout.activity_movies_one_single);

        // Both branches go full screen and keep the screen on; tablets also hide the action bar
        // and call HomeActivity.hideSystemUi.
        if(isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Log.d("MoviesOneSingleActivity", "onCreate: movies single activity");

        // Credentials are copied here once and used for the playback URLs built later in this
        // class.
        username = AppConfig.username;
        password = AppConfig.password;


        // Every extra is read through getExtras(), so the launching intent must carry extras.
        // Without them this line throws outside any try, and onCreate fails.
        movieImage = getIntent().getExtras().getString("movieImage");
        movieGenre = getIntent().getExtras().getString("movieGenre");
        moviePlot = getIntent().getExtras().getString("moviePlot");
        movieCast = getIntent().getExtras().getString("movieCast");
        movieRating = getIntent().getExtras().getString("movieRating");
        movieDirector = getIntent().getExtras().getString("movieDirector");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        duration = getIntent().getExtras().getString("duration");
        streamId = getIntent().getExtras().getString("streamId");
        name = getIntent().getExtras().getString("name");
        streamExt = getIntent().getExtras().getString("streamExt");
        getIntent().getExtras().getBoolean("isFav");

        // getInt returns 0 when mIndex or catIndex is absent.
        movieIndex = getIntent().getExtras().getInt("mIndex");
        incomingCatIndex = getIntent().getExtras().getInt("catIndex");

        movieTitle = (TextView) findViewById(R.id.movie_name_is);
        movieImg = (ImageView) findViewById(R.id.poster);
        playMovieBtn = (Button) findViewById(R.id.play_movie_button);

        ratingBar = (RatingBar)findViewById(R.id.rating_bar);
        genre = (TextView)findViewById(R.id.genre);
        year = (TextView)findViewById(R.id.year);
        length = (TextView)findViewById(R.id.length);
        director =(TextView)findViewById(R.id.director);
        cast =(TextView)findViewById(R.id.actors);
        description = (TextView)findViewById(R.id.description);

        try {
            // Set before the player listener exists, so a player that becomes ready while the
            // activity is in front starts the trailer.
            trailerMayPlay = true;

            youtubePlayerView = (YouTubePlayerView) this.findViewById(R.id.youtube_player_view);
            // Registers the player view as a lifecycle observer, so it receives this activity's
            // lifecycle events in addition to the explicit release in onDestroy.
            getLifecycle().addObserver(youtubePlayerView);

            youtubeId = getIntent().getExtras().getString("youtube");
            // A trailer starts only for a non-empty id that is not "n/a" in any letter case.
            // Errors here are printed, and the rest of onCreate still runs.
            if (youtubeId != null && !youtubeId.isEmpty() && !youtubeId.equalsIgnoreCase("n/a")) {
                playYoutubeTrailer(youtubeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Created before the play button listener is set, so recordHistory normally sees a store;
        // it still checks for null.
        historyStore = new HistoryStore(this);
        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        try {
            movieTitle.setText(name);
            RequestCreator request;
            // A usable poster URL is non-null, non-empty and not "n/a" in any case. Otherwise the
            // placeholder drawable itself is loaded as the image.
            if (movieImage != null && !movieImage.isEmpty() && !movieImage.equalsIgnoreCase("n/a")) {
                //picasso
                request = Picasso.with(this).load(movieImage);
                request.noFade();
                request.placeholder(R.drawable.placeholderblue1);
            }else{
                request = Picasso.with(this).load(R.drawable.placeholderblue1);
                request.noFade();
            }
            // Passing null means no success or error callback is attached to the load.
            request.into(movieImg, null);

            try {
                // The rating is on a 10-point scale and is halved for the star bar, so "7.4" gives
                // 3.7. A null, the text "null", an empty string or "N/A" gives 0. Text that does
                // not parse, such as "abc", throws here and leaves the bar unchanged.
                if (movieRating !=null  && !movieRating.equals("null") && !movieRating.isEmpty()){
                    if(!movieRating.equalsIgnoreCase("N/A")) {
                        float stars = Float.parseFloat(movieRating);
                        stars = stars / 2;
                        Log.d("MoviesOneSingleActivity", "onCreateView: " + stars);
                        ratingBar.setRating(stars);
                    }else{
                        ratingBar.setRating(0);
                    }
                }else{
                    ratingBar.setRating(0);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            // Shown as received, so a missing extra is set as null text.
            genre.setText(movieGenre);
            year.setText(releaseDate);
            length.setText(duration);
            director.setText(movieDirector);
            cast.setText(movieCast);
            description.setText(moviePlot);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            relativeLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // The literal "null" means no cover image. If the extra is absent, coverBack is null
            // and equals throws, so the catch below sets the plain background colour.
            String coverBack = getIntent().getExtras().getString("coverback");
            if (coverBack.equals("null")) {
                // Without a poster the header gets the plain colour. Otherwise the poster is
                // decoded at 3 by 5 pixels and center-cropped, so when stretched across the header
                // it shows only broad colours.
                if (movieImage == null) {
                    relativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
                } else {
                    // no cover image: use the poster as the header background
                    Glide.with(this).load(movieImage).override(3, 5).centerCrop().into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            relativeLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            relativeLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this,
                                    R.color.colorSettingBackground));
                        }

                        // The plain colour is shown while the image loads and again on failure.
                        // The empty onLoadCleared keeps whatever background was last set.
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            relativeLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this,
                                    R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {}
                    });
                }
            }else{
                // A real cover image goes into mainImg instead, and the layout's own background is
                // left untouched.
                ImageView mainImg = (ImageView) findViewById(R.id.mainImg);
                Picasso.with(this)
                        .load(coverBack)
                        .into(mainImg, null);
            }
        } catch (Exception e) {
            relativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        playMovieBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    // Recording is wrapped separately, so a history failure never stops the player
                    // from launching.
                    recordHistory();
                }catch(Exception e){
                    e.printStackTrace();
                }

                // On TV the player intent is built here; elsewhere launchPlayer builds an
                // identical one after reading the player preference. Both use request code 99,
                // which onActivityResult answers by reloading movie info.
                if(HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), metrics.densityDpi)){
                    // URL layout: serverUrl/movie/username/password/streamId.streamExt.
                    String vodurl = AppConfig.serverUrl + "/movie/"+ username + "/" + password +"/"+streamId + "." + streamExt;
                    Intent intent = new Intent(MoviesOneSingleActivity.this, ExoNewMoviesPlayerActivity.class);
                    intent.putExtra("url", vodurl);
                    intent.putExtra("name", name);
                    intent.putExtra("description", moviePlot);
                    intent.putExtra("orgName", name);
                    intent.putExtra("logo", movieImage);
                    intent.putExtra("vodOrSeries", "vod");
                    intent.putExtra("mIndex", movieIndex);
                    intent.putExtra("catIndex",incomingCatIndex);

                    intent.putExtra("sFocus", "natural");
                    intent.putExtra("streamId", streamId);
                    intent.putExtra("mGenre", movieGenre);
                    intent.putExtra("mYear", releaseDate);
                    intent.putExtra("portal", "m3uplay");

                    startActivityForResult(intent,99);
                }else{
                    launchPlayer();
                }

            }
        });
    }

    /**
     * Adds to history only when streamId isn't already recorded for the current serverUrl and a
     * selected movie exists. Errors are logged and swallowed.
     */
    public final void recordHistory(){
        try{
            if (historyStore != null) {
                // Duplicates are judged by this activity's streamId and the current server URL,
                // but the record written is AppData.selectedMovie; when that is null, nothing is
                // written.
                boolean isInserted = historyStore.isInHistory(streamId, AppConfig.serverUrl);
                if (!isInserted) {
                    if(AppData.selectedMovie!=null) {
                        historyStore.addToHistory(AppData.selectedMovie, AppConfig.serverUrl);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the player view and attaches a listener that loads the trailer from second 0 once the
     * player is ready. It pauses at once if the activity has left the foreground by then, and it
     * reloads the trailer whenever playback ends, so the trailer loops. Only onCreate calls this,
     * so one listener is attached; loadMovieInfo reuses trailerPlayer instead. Exceptions are
     * printed, and the screen works without a trailer.
     */
    public final void playYoutubeTrailer(final String youtubeId) {
        try {
            Log.d("MoviesOneSingleActivity", "playYoutubeTrailerPlease: called " + youtubeId);
            youtubePlayerView.setVisibility(View.VISIBLE);
            // Makes the player view non-focusable, so key navigation moves only among the other
            // controls.
            youtubePlayerView.setFocusable(false);

            if (youtubeId != null && !youtubeId.isEmpty() && !youtubeId.equalsIgnoreCase("n/a")) {
                youtubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(YouTubePlayer youTubePlayer) {
                        if(trailerMayPlay){
                            Log.d("MoviesOneSingleActivity", "onReady: in if");
                            youTubePlayer.loadVideo(youtubeId, 0);
                            trailerPlayer = youTubePlayer;
                        }else{
                            Log.d("MoviesOneSingleActivity", "onReady: in else");
                            // The video is still loaded before pausing, so trailerPlayer is set in
                            // both branches and a later loadMovieInfo can reuse it.
                            youTubePlayer.loadVideo(youtubeId, 0);
                            trailerPlayer = youTubePlayer;
                            trailerPlayer.pause();
                        }
                    }
                    @Override
                    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                        super.onStateChange(youTubePlayer, state);
                        String stateString = String.valueOf(state);
                        Log.d("MoviesOneSingleActivity", "onStateChange: " + stateString);
                        // The state is compared through its text form, and only ENDED acts.
                        // PLAYING, PAUSED and every other state do nothing beyond logging.
                        if(stateString.equals("PLAYING")){

                        }else if(stateString.equals("PAUSED")){

                        }
                        else if(stateString.equals("ENDED")){
                            Log.d("MoviesOneSingleActivity", "onStateChange1: " + state);
                            // Reloading from second 0 restarts the trailer, which keeps it looping
                            // for as long as the listener stays attached.
                            youTubePlayer.loadVideo(youtubeId, 0);
                            trailerPlayer = youTubePlayer;
                        }else{

                        }
                    }

                    @Override
                    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
                    }

                    @Override
                    public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {

                    }
                });
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(final int req, final int res, final Intent intent) {
        super.onActivityResult(req, res, intent);

        Log.d("MoviesOneSingleActivity", "onActivityResult req="+req + ", res="+res);
        // 99 is the request code of both player launches, so this runs each time the player
        // closes, whatever the result code.
        if(req==99){
            try{
                // The next movie comes from the static fields, not from the returned intent. If
                // incomingStreamId is null, the screen keeps its current content.
                movieIndex = MoviesOneSingleActivity.incomingMIndex;
                streamId = MoviesOneSingleActivity.incomingStreamId;
                if(streamId !=null){

                    // This map becomes the POST form body built in getParams() of the request.
                    requestParams = new HashMap<>();
                    requestParams.clear();

                    // Credentials are read from AppConfig at this point, not from the copies taken
                    // in onCreate.
                    requestParams.put("username", AppConfig.username);
                    requestParams.put("password", AppConfig.password);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id",streamId);

                    loadMovieInfo();

                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the YouTube player view when the screen is destroyed; the check skips this if
        // onCreate never assigned the view.
        if (youtubePlayerView != null) {
            youtubePlayerView.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            // Pauses only a player that is already ready. Clearing trailerMayPlay afterwards makes
            // a player that becomes ready later pause itself.
            if(youtubePlayerView != null && trailerPlayer != null){
                trailerPlayer.pause();
                Log.d("MoviesOneSingleActivity", "onPause: the video");
            }
            trailerMayPlay = false;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-allows playback for a player that becomes ready later; a trailer paused in onPause is
        // not resumed here.
        trailerMayPlay = true;
    }

    public final void loadMovieInfo(){
        // Parses the get_vod_info reply, which holds the metadata under "info" and the stream
        // identity under "movie_data".
        Response.Listener<String> responseListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // "null" marks the absence of a cover image, matching the check on the
                    // coverback extra in onCreate.
                    String coverImgSrc ="null";
                    JSONObject responseObject = new JSONObject(response);
                    JSONObject infoObj = responseObject.getJSONObject("info");

                    // Each absent info key becomes "n/a", which the poster, rating and trailer
                    // checks treat as missing. A JSON null arrives as the text "null".
                    if(infoObj.has("youtube_trailer")){
                        youtubeId = infoObj.getString("youtube_trailer");
                    }else{
                        youtubeId = "n/a";
                    }
                    if(infoObj.has("movie_image")){
                        movieImage = infoObj.getString("movie_image");
                    }else{
                        movieImage = "n/a";
                    }
                    if(infoObj.has("genre")){
                        movieGenre = infoObj.getString("genre");
                    }else{
                        movieGenre = "n/a";
                    }
                    if(infoObj.has("plot")){
                        moviePlot = infoObj.getString("plot");
                    }else{
                        moviePlot = "n/a";
                    }
                    if(infoObj.has("cast")){
                        movieCast = infoObj.getString("cast");
                    }else{
                        movieCast = "n/a";
                    }
                    if(infoObj.has("rating")){
                        movieRating = infoObj.getString("rating");
                    }else{
                        movieRating = "n/a";
                    }

                    if(infoObj.has("director")){
                        movieDirector = infoObj.getString("director");
                    }else{
                        movieDirector = "n/a";
                    }
                    if(infoObj.has("releasedate")){
                        releaseDate = infoObj.getString("releasedate");
                    }else{
                        releaseDate = "n/a";
                    }
                    if(infoObj.has("duration")){
                        duration = infoObj.getString("duration");
                    }else{
                        duration = "n/a";
                    }
                    try {
                        // Only the first backdrop is used. An empty array or a non-string element
                        // throws here, and the value falls back to "null".
                        if(infoObj.has("backdrop_path")){
                            JSONArray jsonArray = infoObj.getJSONArray("backdrop_path");
                            coverImgSrc = (String) jsonArray.get(0);
                        }else{
                            coverImgSrc = "null";
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        coverImgSrc = "null";
                    }

                    // A missing movie_data, or a missing key inside it, throws to the outer catch.
                    // None of the views below are then refreshed, although the info fields above
                    // were already replaced.
                    JSONObject dataObj = responseObject.getJSONObject("movie_data");
                    streamId = dataObj.getString("stream_id");
                    name = dataObj.getString("name");
                    streamExt = dataObj.getString("container_extension");

                    try {
                        movieTitle.setText(name);
                        RequestCreator request;
                        // Same poster rule as in onCreate: an empty or "n/a" URL loads the
                        // placeholder drawable.
                        if (movieImage != null && !movieImage.isEmpty() && !movieImage.equalsIgnoreCase("n/a")) {
                            //picasso
                            request = Picasso.with(MoviesOneSingleActivity.this).load(movieImage);
                            request.noFade();
                            request.placeholder(R.drawable.placeholderblue1);
                        }else{
                            request = Picasso.with(MoviesOneSingleActivity.this).load(R.drawable.placeholderblue1);
                            request.noFade();
                        }
                        request.into(movieImg, null);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    try {
                        // Same halving as in onCreate, so a rating of "8" shows 4 stars.
                        if (movieRating !=null  && !movieRating.equals("null") && !movieRating.isEmpty()){
                            if(!movieRating.equalsIgnoreCase("N/A")) {
                                float stars = Float.parseFloat(movieRating);
                                stars = stars / 2;
                                Log.d("MoviesOneSingleActivity", "onCreateView: " + stars);
                                ratingBar.setRating(stars);
                            }else{
                                ratingBar.setRating(0);
                            }
                        }else{
                            ratingBar.setRating(0);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    try {
                        genre.setText(movieGenre);
                        year.setText(releaseDate);
                        length.setText(duration);
                        director.setText(movieDirector);
                        cast.setText(movieCast);
                        description.setText(moviePlot);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    try {
                        // Same cover rule as in onCreate, except that the poster background is
                        // loaded into a PosterLoadListener rather than an inline target.
                        if(coverImgSrc.equals("null")) {
                            if (movieImage == null) {
                                relativeLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));
                            } else {
                                Glide.with(MoviesOneSingleActivity.this).load(movieImage).override(3, 5).centerCrop()
                                        .into(new PosterLoadListener(MoviesOneSingleActivity.this));
                            }
                        }else{
                            ImageView mainImg = (ImageView) findViewById(R.id.mainImg);
                            Picasso.with(MoviesOneSingleActivity.this)
                                    .load(coverImgSrc)
                                    .into(mainImg, null);
                        }
                    } catch (Exception e) {
                        relativeLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));
                        e.printStackTrace();
                    }
                    try {

                        // Re-armed before reuse. If no player became ready earlier,
                        // trailerPlayer is null and no trailer plays for the reloaded movie.
                        trailerMayPlay = true;
                        // Only a usable id reloads the trailer, and play is called explicitly
                        // after loadVideo.
                        if (youtubeId != null && !youtubeId.isEmpty() && !youtubeId.equalsIgnoreCase("n/a")) {
                            if(youtubePlayerView != null){
                                if(trailerPlayer != null) {
                                    trailerPlayer.loadVideo(youtubeId, 0);

                                    trailerPlayer.play();
                                }
                            }
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("MoviesOneSingleActivity", "Volley error : " + error.getMessage());
            }
        };

        // The form is POSTed to AppConfig.serverUrl plus AppConfig.apiPath through the queue
        // returned by ServiceFactory.newRequestQueue. Errors are only logged, so the screen stays
        // as it was.
        ServiceFactory.newRequestQueue(this)
                .add(new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath, responseListener, errorListener) {
                    @Override
                    public Map<String, String> getHeaders() {
                        // The body is sent form-encoded, matching the parameters from getParams().
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        return headers;
                    }

                    @Override
                    public Map<String, String> getParams() {
                        // requestParams is filled only in onActivityResult. Without it, no form
                        // fields are sent.
                        if (requestParams == null) return null;

                        Map<String, String> params = new HashMap<>();
                        // Copies the map, so the request body holds the fields as they stand when
                        // Volley asks for them.
                        for (String key : requestParams.keySet()) {
                            params.put(key, requestParams.get(key));
                        }
                        return params;
                    }
                });
    }

    /**
     * Opens the player chosen in preferences. "vodvlcplayer" and any other value, including the
     * default, open the one movie player, ExoNewMoviesPlayerActivity, with the same URL and extras.
     */
    public final void launchPlayer(){
        try{
            // The player choice is stored under "appplayer" in the private "playerPreferences"
            // file and defaults to "vodexoplayer" when unset.
            SharedPreferences preferences = getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
            String playerName = preferences.getString("appplayer", "vodexoplayer");

            Intent intent ;
            if(playerName.equals("vodvlcplayer")){
                String vodurl = AppConfig.serverUrl + "/movie/"+ username + "/" + password +"/"+streamId + "." + streamExt;
                intent = new Intent(MoviesOneSingleActivity.this, ExoNewMoviesPlayerActivity.class);
                intent.putExtra("url", vodurl);
                intent.putExtra("name", name);
                intent.putExtra("description", moviePlot);
                intent.putExtra("orgName", name);
                intent.putExtra("logo", movieImage);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", movieIndex);
                intent.putExtra("catIndex",incomingCatIndex);

                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", streamId);
                intent.putExtra("mGenre", movieGenre);
                intent.putExtra("mYear", releaseDate);
                intent.putExtra("portal", "m3uplay");
            }else{
                String vodurl = AppConfig.serverUrl + "/movie/"+ username + "/" + password +"/"+streamId + "." + streamExt;
                intent = new Intent(MoviesOneSingleActivity.this, ExoNewMoviesPlayerActivity.class);
                intent.putExtra("url", vodurl);
                intent.putExtra("name", name);
                intent.putExtra("description", moviePlot);
                intent.putExtra("orgName", name);
                intent.putExtra("logo", movieImage);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", movieIndex);
                intent.putExtra("catIndex",incomingCatIndex);

                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", streamId);
                intent.putExtra("mGenre", movieGenre);
                intent.putExtra("mYear", releaseDate);
                intent.putExtra("portal", "m3uplay");
            }
            // Request code 99 sends the player's return to onActivityResult, which reloads details
            // for incomingStreamId.
            startActivityForResult(intent,99);

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
