/*
 * Reads the selected series once, lists its episode names in a grid and titles the page from the
 * intent extra. A grid click passes the series cmd and the clicked episode to the static
 * playEpisode, which any activity can call. playEpisode creates a session token on a worker thread
 * if none exists and resolves the link. Back on the UI thread it starts the player unless the
 * Stalker status or an empty link stops it.
 */
package com.media.valvatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import app.valvatra.controller.ApiSession;
import app.valvatra.controller.AppState;
import app.valvatra.controller.EpisodeNamesAdapter;
import app.valvatra.controller.SeriesItem;
import app.valvatra.controller.StalkerApi;

import java.util.ArrayList;

/**
 * The episodes of the Stalker series in AppState.selectedSeries (extra "seriesnumber" = its name).
 * An episode resolves its link (the series' cmd with the episode number) and plays in the movie
 * player.
 */
public class TvSeriesDetailActivity extends Activity {
    public SeriesItem series;
    public ArrayList<String> episodes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_movie_drama_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        series = AppState.selectedSeries;
        ((TextView) findViewById(R.id.movie_name_is)).setText(getIntent().getStringExtra("seriesnumber"));
        // The episode names are copied into this activity's list, so a grid position maps straight
        // to an episode name for both the adapter and the click handler.
        episodes.addAll(series.series);
        GridView grid = (GridView) findViewById(R.id.episodes_gridview);
        grid.setAdapter(new EpisodeNamesAdapter(this, episodes));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The player name joins the series name and the episode with an underscore. For
                // example, a series named Show with episode 3 gives Show_3.
                playEpisode(TvSeriesDetailActivity.this, series.cmd, episodes.get(position), series.name + "_" + episodes.get(position));
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Resolves cmd (with the episode number, if any) off the UI thread, then starts the player. */
    public static void playEpisode(final Activity activity, final String cmd, final String episode, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The static token is shared with the drama detail page, so whichever page plays
                // first does the handshake and authorization.
                if (ApiSession.token == null) {
                    ApiSession.token = StalkerApi.handshake(ApiSession.host, null);
                    StalkerApi.authorize(ApiSession.host, null, ApiSession.token, activity);
                }
                final String url = StalkerApi.createLink(ApiSession.host, null, ApiSession.token, cmd, episode, "");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-zero lastStatus or an empty link returns without starting the
                        // player or telling the user.
                        if (StalkerApi.lastStatus != 0 || url.isEmpty()) {
                            return;
                        }
                        Intent intent = new Intent(activity, ExoNewMoviesPlayerActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("name", name);
                        intent.putExtra("orgName", name);
                        intent.putExtra("description", "");
                        intent.putExtra("vodOrSeries", "series");
                        intent.putExtra("portal", "stalkerplay");
                        activity.startActivityForResult(intent, 78);
                    }
                });
            }
        }).start();
    }
}
