/*
 * onCreate shows the intent's name, year, rating and poster, wires the two lists and posts
 * get_series_info. The reply fills the plot, the seasons and episodesBySeason, then shows the
 * first season. A season click goes through showSeason, which sets shownEpisodes and refills
 * episodeTitles from that season's array. playEpisode reads shownEpisodes at the clicked position,
 * so the episode list and shownEpisodes must stay in step. It builds the stream URL from the
 * server and the account, adds a history entry and starts the player.
 */
package com.media.valvatra;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.AppData;
import app.valvatra.controller.db.HistoryDb;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Series detail, opened from TvSeriesMobileActivity's grid with the series' extras and
 * AppData.selectedSeries: shows the series and asks get_series_info for its seasons and their
 * episodes. An episode click plays it in the movie player and adds the series to the History row.
 */
public class TvSeriesMobileDetailActivity extends AppCompatActivity {

    public String seriesId;
    public String seriesName;
    public String seriesImage;
    /**
     * Empty until the reply arrives, so an episode played before then gets an empty description.
     */
    public String plot = "";
    public ListView seasonList;
    public ListView episodeList;
    public TextView plotView;
    public HistoryDb historyDb;
    /** Season numbers, in the order the portal lists them. */
    public Vector<String> seasons = new Vector<>();
    /** Each season's episodes, as get_series_info gives them. */
    public Map<String, JSONArray> episodesBySeason = new HashMap<>();
    /** The episodes of the season shown. */
    public JSONArray shownEpisodes = new JSONArray();
    /**
     * Backs episodeAdapter. It is cleared and refilled in place, so the same adapter stays
     * attached.
     */
    public Vector<String> episodeTitles = new Vector<>();
    public ArrayAdapter<String> episodeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series_mobile_detail);

        // The intent must carry extras. Any of the three strings may be missing, and it is then
        // null.
        Bundle extras = getIntent().getExtras();
        seriesName = extras.getString("seriesName");
        seriesImage = extras.getString("seriesImage");
        seriesId = extras.getString("series_stream_id");

        ((TextView) findViewById(R.id.movie_name_is)).setText(seriesName);
        ((TextView) findViewById(R.id.year)).setText(extras.getString("releaseDate"));
        ((TextView) findViewById(R.id.rating)).setText(extras.getString("seriesRating"));
        plotView = (TextView) findViewById(R.id.description);
        ImageView poster = (ImageView) findViewById(R.id.poster);
        // A missing or empty image URL shows the placeholder without calling Picasso.
        if (seriesImage != null && !seriesImage.isEmpty()) {
            Picasso.with(this).load(seriesImage).placeholder(R.drawable.placeholderblue1).into(poster);
        } else {
            poster.setImageResource(R.drawable.placeholderblue1);
        }

        historyDb = new HistoryDb(this);
        seasonList = (ListView) findViewById(R.id.season_list);
        episodeList = (ListView) findViewById(R.id.episode_list);
        // The adapter holds episodeTitles itself, so showSeason only has to change that list and
        // notify.
        episodeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, episodeTitles);
        episodeList.setAdapter(episodeAdapter);

        seasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSeason(seasons.get(position));
            }
        });
        episodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playEpisode(position);
            }
        });

        // The request is sent last, after both lists and their listeners exist, because the reply
        // writes to them.
        loadSeriesInfo();
    }

    /** Posts get_series_info for the series and lists its seasons, showing the first one's episodes. */
    public final void loadSeriesInfo() {
        // A POST to serverUrl + seriesApiPath, with the form fields coming from getParams below.
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.seriesApiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject seriesInfo = new JSONObject(response);
                            JSONObject info = seriesInfo.optJSONObject("info");
                            if (info != null) {
                                plot = info.optString("plot");
                                plotView.setText(plot);
                            }
                            // Both are cleared before the refill, so a repeated reply doesn't
                            // duplicate seasons.
                            seasons.clear();
                            episodesBySeason.clear();
                            // "episodes" maps each season number to its episodes; a series
                            // without episodes may send an empty array instead.
                            JSONObject episodes = seriesInfo.optJSONObject("episodes");
                            if (episodes != null) {
                                // Keys 1 and 2 with their arrays give the list rows Season 1 and
                                // Season 2, and a click on row i shows seasons.get(i).
                                Iterator<String> keys = episodes.keys();
                                while (keys.hasNext()) {
                                    String season = keys.next();
                                    seasons.add(season);
                                    // getJSONArray throws if a season's value is not an array. The
                                    // catch below then stops the parse, leaving the seasons read
                                    // so far but no new season adapter.
                                    episodesBySeason.put(season, episodes.getJSONArray(season));
                                }
                            }
                            Vector<String> seasonNames = new Vector<>();
                            for (String season : seasons) {
                                seasonNames.add("Season " + season);
                            }
                            seasonList.setAdapter(new ArrayAdapter<>(TvSeriesMobileDetailActivity.this,
                                    android.R.layout.simple_list_item_1, seasonNames));
                            // With no seasons, the episode list stays as it was.
                            if (!seasons.isEmpty()) {
                                showSeason(seasons.get(0));
                            }
                        } catch (Exception e) {
                            // Any parse error is only printed, and the page keeps whatever was set
                            // before the error.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request is only logged, which leaves both lists empty.
                        Log.d("TvSeriesMobileDetail", "Volley error : " + error);
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", AppConfig.username);
                params.put("password", AppConfig.password);
                params.put("action", "get_series_info");
                params.put("series_id", seriesId);
                return params;
            }
        };
        // Caching is off, so each opening asks the server again.
        request.setShouldCache(false);
        Volley.newRequestQueue(this).add(request);
    }

    public final void showSeason(String season) {
        // The season comes from seasons, whose entries are put into episodesBySeason in the same
        // loop.
        shownEpisodes = episodesBySeason.get(season);
        episodeTitles.clear();
        for (int i = 0; i < shownEpisodes.length(); i++) {
            JSONObject episode = shownEpisodes.optJSONObject(i);
            // Each row reads episode_num and title, and a missing field gives an empty string. For
            // example, episode 3 titled Pilot shows as 3. Pilot.
            episodeTitles.add(episode.optString("episode_num") + ". " + episode.optString("title"));
        }
        episodeAdapter.notifyDataSetChanged();
    }

    /** Plays the episode in the movie player and records the series as the latest one watched. */
    public final void playEpisode(int position) {
        JSONObject episode = shownEpisodes.optJSONObject(position);
        String episodeId = episode.optString("id");
        // For example, episode id 55 with extension mkv gives
        // serverUrl/series/<username>/<password>/55.mkv.
        String url = AppConfig.serverUrl + "/series/" + AppConfig.username + "/" + AppConfig.password + "/"
                + episodeId + "." + episode.optString("container_extension");
        try {
            // History uses AppData.selectedSeries rather than the intent extras. A failure to save
            // is printed, and playback still starts.
            if (AppData.selectedSeries != null) {
                historyDb.addHistory(AppData.selectedSeries, AppConfig.serverUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", seriesName + " - " + episode.optString("title"));
        intent.putExtra("description", plot);
        intent.putExtra("orgName", seriesName);
        intent.putExtra("logo", seriesImage);
        intent.putExtra("vodOrSeries", "series");
        // mIndex is the position within the season shown.
        intent.putExtra("mIndex", position);
        intent.putExtra("streamId", episodeId);
        startActivity(intent);
    }
}
