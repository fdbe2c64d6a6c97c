/*
 * Lists every episode of one season-id entry and plays the chosen one. onCreate sets up the grid
 * and the back button, then starts an AsyncTask. The task logs in only when the shared session has
 * no token, loads the seasons for the intent's "seasonid" and flattens them into three parallel
 * vectors. A click passes the entries at the clicked position to
 * TvSeriesDetailActivity.playEpisode.
 */
package com.media.valvatra;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import app.valvatra.controller.ApiSession;
import app.valvatra.controller.SeriesItem;
import app.valvatra.controller.StalkerApi;

import java.util.Vector;

/**
 * A series of the older Stalker kind, by season id (extra "seasonid"): its seasons are loaded from
 * the portal under that id and their episodes listed; an episode plays its season's cmd ("/media/
 * <season id>.mpg" when the season has none) with the episode number in the movie player.
 */
public class TvSeriesOldStalkerDetailActivity extends Activity {
    /**
     * cmds, episodes and names grow together, one entry per episode, so index i in each describes
     * grid row i.
     */
    public Vector<String> cmds = new Vector<>();
    public Vector<String> episodes = new Vector<>();
    public Vector<String> names = new Vector<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_movie_drama_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GridView grid = (GridView) findViewById(R.id.episodes_gridview);
        // names is the adapter's backing list; the task edits it in place and then notifies the
        // adapter.
        adapter = new ArrayAdapter<>(this, R.layout.category_text_item24, R.id.label, names);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TvSeriesDetailActivity.playEpisode(TvSeriesOldStalkerDetailActivity.this, cmds.get(position), episodes.get(position), names.get(position));
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new AsyncTask<String, String, Vector<SeriesItem>>() {
            @Override
            protected Vector<SeriesItem> doInBackground(String... params) {
                // A token left by an earlier screen is reused; only a missing token triggers
                // handshake and authorize.
                if (ApiSession.token == null) {
                    ApiSession.token = StalkerApi.handshake(ApiSession.host, null);
                    StalkerApi.authorize(ApiSession.host, null, ApiSession.token, TvSeriesOldStalkerDetailActivity.this);
                }
                return StalkerApi.loadSeries(ApiSession.host, null, ApiSession.token, getIntent().getStringExtra("seasonid"));
            }

            @Override
            protected void onPostExecute(Vector<SeriesItem> result) {
                // All three vectors are cleared first so they stay the same length and a reload
                // doesn't append.
                cmds.clear();
                episodes.clear();
                names.clear();
                for (SeriesItem season : result) {
                    for (String episode : season.series) {
                        // Example: a season with id 12, an empty cmd and episodes "1" and "2" adds
                        // "/media/12.mpg" twice. The rows are then named "Episode 1 - " and
                        // "Episode 2 - " followed by the season name.
                        cmds.add(season.cmd.isEmpty() ? "/media/" + season.id + ".mpg" : season.cmd);
                        episodes.add(episode);
                        names.add("Episode " + episode + " - " + season.name);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
}
