/*
 * Shows one movie's details from the launching intent's extras and starts its playback. onCreate
 * copies the extras into fields, fills the text views, loads the poster with Picasso and picks the
 * background from the coverback extra, then sets the window mode. The play button records the
 * movie through saveRecentMovie, builds the stream path from AppConfig and the stream fields, and
 * starts ExoNewMoviesPlayerActivity with the details as extras.
 */
package com.media.valvatra;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.AppData;
import app.valvatra.controller.storage.HistoryStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class MoviesM3uDetailActivity extends AppCompatActivity {

    public TextView movieNameView;
    public ImageView posterView;
    public Button playButton;
    public String streamId;
    public String streamExt;
    public TextView ratingView;
    public TextView genreView;
    public TextView yearView;
    public TextView durationView;
    public TextView directorView;
    public TextView castView;
    public TextView plotView;
    public RelativeLayout topLayout;
    public String username;
    public String password;
    /**
     * These default to empty, but onCreate overwrites each one with getString, which returns null
     * for an absent key, so later code must allow null.
     */
    public String posterUrl = "";
    public String genre = "";
    public String plot = "";
    public String cast = "";
    public String rating = "";
    public String director = "";
    public String releaseDate = "";
    public String duration = "";
    /**
     * movieIndex and catIndex are not used on this screen; they are only passed on to the player.
     */
    public int movieIndex;
    public int catIndex;
    public String movieName;
    public boolean isTablet;
    /**
     * Set in onCreate before the play button can be tapped; saveRecentMovie stores nothing while
     * it is null.
     */
    public HistoryStore historyStore = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_m3u_detail);
        Log.d("MoviesM3uDetailActivity", "onCreate: movies single activity");

        username = AppConfig.username;
        password = AppConfig.password;
        /*Get intent extras*/
        historyStore = new HistoryStore(this);
        // The launching intent must carry extras, because a null bundle throws here before any
        // view is set up.
        Bundle bundle = this.getIntent().getExtras();
        posterUrl = bundle.getString("movieImage");
        genre = bundle.getString("movieGenre");
        plot = bundle.getString("moviePlot");
        cast = bundle.getString("movieCast");
        rating = bundle.getString("movieRating");
        director = bundle.getString("movieDirector");
        releaseDate = bundle.getString("releaseDate");
        duration = bundle.getString("duration");
        streamId = bundle.getString("streamId");
        movieName = bundle.getString("name");
        streamExt = bundle.getString("streamExt");

        bundle.getBoolean("isFav");
        // getInt returns 0 for a missing key, so both indexes then point at the first position.
        movieIndex = bundle.getInt("mIndex");
        catIndex = bundle.getInt("catIndex");
        movieNameView = (TextView) findViewById(R.id.movie_name_is);
        posterView = (ImageView) findViewById(R.id.poster);
        playButton = (Button) findViewById(R.id.play_movie_button);
        ratingView = (TextView) findViewById(R.id.rating);
        genreView = (TextView) findViewById(R.id.genre);
        yearView = (TextView) findViewById(R.id.year);
        durationView = (TextView) findViewById(R.id.length);
        directorView = (TextView) findViewById(R.id.director);
        castView = (TextView) findViewById(R.id.actors);
        plotView = (TextView) findViewById(R.id.description);

        // Closing just finishes this screen without setting a result.
        Button closeButton = (Button) findViewById(R.id.finish_movie_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            movieNameView.setText(movieName);
            // A null, empty or n/a poster, in any letter case so N/A matches too, shows the
            // bundled placeholder. Otherwise the URL loads with that placeholder shown until it
            // arrives. Fading is off in both cases.
            if (posterUrl == null || posterUrl.isEmpty() || posterUrl.equalsIgnoreCase("n/a")) {
                RequestCreator imageRequest = Picasso.with(this).load(R.drawable.placeholderblue1);
                imageRequest.noFade();
                imageRequest.into(posterView, null);
            } else {
                RequestCreator imageRequest = Picasso.with(this).load(posterUrl);
                imageRequest.noFade();
                imageRequest.placeholder(R.drawable.placeholderblue1);
                imageRequest.into(posterView, null);
            }
            // Nested so that a failure setting the rating still lets the remaining fields be
            // filled.
            try {

                ratingView.setText(rating);

            } catch (Exception e) {
                e.printStackTrace();
            }
            genreView.setText(genre);
            yearView.setText(releaseDate);
            durationView.setText(duration);
            directorView.setText(director);
            castView.setText(cast);
            plotView.setText(plot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // A coverback extra equal to the text null means there is no cover, so the poster
            // becomes topLayout's background. Any other value loads into mainImg and leaves
            // topLayout unchanged. If the extra is absent, coverBack is null, equals throws, and
            // the catch below sets the plain colour.
            String coverBack = this.getIntent().getExtras().getString("coverback");
            if (coverBack.equals("null")) {
                if (posterUrl == null) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
                } else {
                    // The poster is decoded at only 3 by 5 pixels and centre-cropped, then
                    // stretched over the whole layout as its background.
                    Glide.with(this).load(posterUrl).override(3, 5).centerCrop().into(new CustomTarget<Drawable>() {
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            topLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });

                }

            } else {
                ImageView imageView = (ImageView) findViewById(R.id.mainImg);
                RequestCreator imageRequest = Picasso.with(this).load(coverBack);
                imageRequest.noFade();
                imageRequest.into(imageView, null);
            }

        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        /*Check if device is tablet and prepare fullscreen experience*/
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Fullscreen and keep-screen-on apply on every device; tablets also hide the action bar
        // and call HomeActivity.hideSystemUi.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar myActionBar = getActionBar();
            if (myActionBar != null) {
                myActionBar.hide();
            }
            HomeActivity.hideSystemUi(MoviesM3uDetailActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    saveRecentMovie();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The path is the server, then movie, the credentials, and the id with its
                // extension. For example, streamId 123 with streamExt mkv ends in
                // /movie/<username>/<password>/123.mkv, using the AppConfig credentials copied in
                // onCreate.
                String movieUrl = AppConfig.serverUrl + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExt;
                Intent intent = new Intent(MoviesM3uDetailActivity.this, ExoNewMoviesPlayerActivity.class);
                intent.putExtra("url", movieUrl);
                intent.putExtra("name", movieName);
                intent.putExtra("description", plot);
                intent.putExtra("orgName", movieName);
                intent.putExtra("logo", posterUrl);
                intent.putExtra("vodOrSeries", "vod");
                // The indexes, genre and year are forwarded as received, and sFocus is always
                // natural from this screen.
                intent.putExtra("mIndex", movieIndex);
                intent.putExtra("catIndex", catIndex);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", streamId);
                intent.putExtra("mGenre", genre);
                intent.putExtra("mYear", releaseDate);
                startActivityForResult(intent, 99);
            }
        });
    }

    /*Store the current movie when its stream is not stored yet*/
    public final void saveRecentMovie() {
        // Existence is checked by streamId and portal, but the record stored is
        // AppData.selectedMovie. Nothing is stored when historyStore or selectedMovie is null. Errors
        // are caught here and also in the caller, so a failed save never blocks playback.
        try {
            if (historyStore != null) {
                boolean isExist = historyStore.isInHistory(streamId, AppConfig.serverUrl);
                if (!isExist) {
                    if (AppData.selectedMovie != null) {
                        historyStore.addToHistory(AppData.selectedMovie, AppConfig.serverUrl);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
