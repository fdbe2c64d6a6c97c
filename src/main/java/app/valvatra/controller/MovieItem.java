/*
 * Parses one movie entry of a portal's JSON into a MovieItem and keeps two static indexes, one by
 * title and one by id string, which each parse that reaches the end updates. fromJson reads the
 * required fields with getString, so a missing key throws, while optional fields keep their empty
 * defaults. The movie is also appended to its MovieGroup's list when its genre id is known there.
 * needsResolve tells callers whether the command must first be turned into a playable link before
 * playback.
 */
package app.valvatra.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieItem extends ChannelItem {
    public String added = "";
    public String director = "";
    public String actors = "";
    public String age = "";
    public String mpaaRating = "";
    public String imdbRating = "";
    public String year = "";
    public String time = "";
    /**
     * Series entries are stored in reverse of their JSON order; see the loop in fromJson.
     */
    public List<String> series = new ArrayList<>();
    public int hasFiles;
    public String protocol;
    public String streamHeader = "";
    public String kinopoiskId = "";
    public boolean hidden;

    /**
     * Shared across all parses and not cleared here; moviesById is keyed by the id string held in
     * number, and a repeated key replaces the earlier entry.
     */
    public static Map<String, MovieItem> moviesByTitle = new HashMap<>();
    public static Map<String, MovieItem> moviesById = new HashMap<>();

    public static MovieItem fromJson(JSONObject jsonMovie, String interfaceName, boolean allowDup) {
        MovieItem movie = new MovieItem();
        MovieGroup category;
        try {
            movie.id = Integer.parseInt(jsonMovie.getString("id"));
            movie.cmd = jsonMovie.getString("cmd");
            // The command keeps only what follows its first space, so "ffmpeg /media/12.mpg"
            // becomes "/media/12.mpg". A command with no space, or one whose first space is at
            // index 0, is kept whole.
            int space = movie.cmd.indexOf(" ");
            if (space > 0) {
                movie.cmd = movie.cmd.substring(space + 1);
            }

            if (jsonMovie.has("category_id")) {
                movie.genreId = jsonMovie.getString("category_id");
            } else {
                movie.genreId = jsonMovie.getString("genre_id");
            }

            movie.name = jsonMovie.getString("name");

            // With duplicates disallowed, a title already in moviesByTitle makes the parse return
            // null early, before the movie is indexed or added to a category.
            if (!allowDup && MovieItem.moviesByTitle.containsKey(movie.name)) {
                return null;
            }

            movie.tag = jsonMovie.getString("description");
            String logo = jsonMovie.getString("screenshot_uri");
            // Relative screenshot paths get the portal protocol and host prefixed, so "/img/5.jpg"
            // with interfaceName "portal" becomes StalkerApi.protocol + "://portal/img/5.jpg".
            if (logo.startsWith("http://") || logo.startsWith("https://")) {
                movie.logoUrl = logo;
            } else {
                movie.logoUrl = StalkerApi.protocol + "://" + interfaceName + logo;
            }
            movie.number = jsonMovie.getString("id");

            if (jsonMovie.has("director")) {
                movie.director = jsonMovie.getString("director");
            }

            if (jsonMovie.has("actors")) {
                movie.actors = jsonMovie.getString("actors");
            }

            if (jsonMovie.has("age")) {
                movie.age = jsonMovie.getString("age");
            }

            if (jsonMovie.has("year")) {
                movie.year = jsonMovie.getString("year");
            }

            if (jsonMovie.has("time")) {
                movie.time = jsonMovie.getString("time");
            }

            // rating_imdb wins when both keys are present; tmdb_rating is only a fallback and
            // fills the same field.
            if (jsonMovie.has("rating_imdb")) {
                movie.imdbRating = jsonMovie.getString("rating_imdb");
            } else if (jsonMovie.has("tmdb_rating")) {
                movie.imdbRating = jsonMovie.getString("tmdb_rating");
            }

            if (jsonMovie.has("rating_mpaa")) {
                movie.mpaaRating = jsonMovie.getString("rating_mpaa");
            }

            if (jsonMovie.has("added")) {
                movie.added = jsonMovie.getString("added");
            }

            if (jsonMovie.has("has_files")) {
                movie.hasFiles = jsonMovie.getInt("has_files");
            }

            if (jsonMovie.has("series")) {
                try {
                    JSONArray series = jsonMovie.getJSONArray("series");
                    int n = series.length();
                    List<String> list = new ArrayList<>();
                    // Walks the array from its last index down, so ["1","2","3"] is stored as
                    // ["3","2","1"]. A malformed array leaves the empty default list, because the
                    // list is assigned only after the loop finishes.
                    for (int i = n - 1; i >= 0; i--) {
                        list.add(series.getString(i));
                    }
                    movie.series = list;
                } catch (JSONException e) {
                    // ignore
                }
            }

            // censored is required and must parse as an integer; a missing or non-numeric value
            // jumps to the outer catch.
            int lock = Integer.parseInt(jsonMovie.getString("censored"));
            if (lock == 1) {
                // censored movies are locked
                movie.locked = true;
            } else {
                movie.locked = false;
            }
            movie.protocol = jsonMovie.getString("protocol").trim();

            try {
                movie.kinopoiskId = jsonMovie.has("kinopoisk_id") ? jsonMovie.getString("kinopoisk_id") : "";
            } catch (Exception e) {
                movie.kinopoiskId = "";
                e.printStackTrace();
            }


            // category
            category = MovieGroup.byId.get(movie.genreId);
            // The movie joins a category list only when its genre id is in MovieGroup.byId.
            if (category != null) {
                movie.category = category.name;
                category.movies.add(movie);
            }
        } catch (Exception e) {
            // Any failure in the required fields returns the partly filled movie without putting
            // it in either index.
            e.printStackTrace();
            return movie;
        }

        try {
            moviesByTitle.put(movie.name, movie);
        } catch (Exception e) {
            return null;
        }

        try {
            moviesById.put(movie.number, movie);
        } catch (Exception e) {
            // ignore
        }

        return movie;
    }

    /**
     * By operator precedence this is (protocol is custom) OR (cmd is not an http, https, rtmp or
     * rtsp URL). For example, "/media/12.mpg" needs resolving whatever the protocol, while an http
     * URL needs it only when protocol is custom.
     */
    public boolean needsResolve() {
        return protocol != null
                && protocol.equalsIgnoreCase("custom")
                || !cmd.startsWith("http://")
                && !cmd.startsWith("https://")
                && !cmd.startsWith("rtmp://")
                && !cmd.startsWith("rtsp://");
    }
}
