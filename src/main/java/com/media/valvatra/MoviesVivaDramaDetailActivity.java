/*
 * Fills the detail texts and poster from the selected movie once in onCreate, then sends a GET for
 * the movie's images, whose reply a BackdropListener handles. The Play button resolves the stream
 * on a worker thread, creating a session token first if none exists, then returns to the UI thread
 * to launch the player. Finish closes the page. The session token and the last status are static,
 * so other Stalker screens share them.
 */
package com.media.valvatra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.valvatra.controller.ApiSession;
import app.valvatra.controller.AppConfig;
import app.valvatra.controller.AppState;
import app.valvatra.controller.BackdropListener;
import app.valvatra.controller.ErrorPrintListener;
import app.valvatra.controller.MovieItem;
import app.valvatra.controller.StalkerApi;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import shared.media.app.helper.ServiceFactory;

/**
 * Detail of a Stalker drama (AppState.selectedMovie with a kinopoisk id): its texts and poster, and
 * the first backdrop the image service lists for it, loaded from AppConfig.imageBaseUrl. Play resolves the
 * link and starts the movie player.
 */
public class MoviesVivaDramaDetailActivity extends AppCompatActivity {
    public MovieItem movie;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_m3u_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The movie is read once, so later changes to AppState.selectedMovie don't affect this
        // page.
        movie = AppState.selectedMovie;
        ((TextView) findViewById(R.id.movie_name_is)).setText(movie.name);
        ((TextView) findViewById(R.id.rating)).setText(movie.imdbRating);
        ((TextView) findViewById(R.id.genre)).setText(movie.category);
        ((TextView) findViewById(R.id.year)).setText(movie.year);
        ((TextView) findViewById(R.id.length)).setText(movie.time);
        ((TextView) findViewById(R.id.director)).setText(movie.director);
        ((TextView) findViewById(R.id.actors)).setText(movie.actors);
        ((TextView) findViewById(R.id.description)).setText(movie.tag);
        // A Picasso failure only prints the trace, so the texts stay shown and the images request
        // below still goes out.
        try {
            RequestCreator request = Picasso.with(this).load(movie.logoUrl);
            request.placeholder(R.drawable.placeholderblue1);
            request.into((ImageView) findViewById(R.id.poster), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URL is serverUrl + /3/movie/<id>/images on a new request queue, and both listeners
        // receive this activity.
        ServiceFactory.newRequestQueue(this).add(new StringRequest(Request.Method.GET, AppConfig.serverUrl + "/3/movie/" + movie.kinopoiskId + "/images",
                new BackdropListener(this), new ErrorPrintListener(this)));

        findViewById(R.id.play_movie_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handshake and link calls run on a new thread, which keeps the network work
                // off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A cmd that does not need resolving is played as it is.
                        String url = movie.cmd;
                        if (movie.needsResolve()) {
                            // A token is created once and then reused by every later play,
                            // including series episodes, since it lives in the static ApiSession.
                            if (ApiSession.token == null) {
                                ApiSession.token = StalkerApi.handshake(ApiSession.host, null);
                                StalkerApi.authorize(ApiSession.host, null, ApiSession.token, MoviesVivaDramaDetailActivity.this);
                            }
                            url = StalkerApi.createLink(ApiSession.host, null, ApiSession.token, movie.cmd, movie.streamHeader, "");
                        }
                        final String streamUrl = url;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-zero StalkerApi.lastStatus or an empty link ends the click
                                // with no feedback. When the cmd was not resolved, lastStatus
                                // still holds whatever the previous Stalker call left.
                                if (StalkerApi.lastStatus != 0 || streamUrl.isEmpty()) {
                                    return;
                                }
                                Intent intent = new Intent(MoviesVivaDramaDetailActivity.this, ExoNewMoviesPlayerActivity.class);
                                intent.putExtra("url", streamUrl);
                                intent.putExtra("vId", movie.id);
                                intent.putExtra("description", movie.tag);
                                intent.putExtra("logo", movie.logoUrl);
                                intent.putExtra("name", movie.name);
                                intent.putExtra("orgName", movie.name);
                                intent.putExtra("vodOrSeries", "vod");
                                intent.putExtra("portal", "stalkerplay");
                                // Both name and orgName carry the movie name, and vodOrSeries
                                // marks the stream as vod.
                                startActivityForResult(intent, 78);
                            }
                        });
                    }
                }).start();
            }
        });
        findViewById(R.id.finish_movie_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
