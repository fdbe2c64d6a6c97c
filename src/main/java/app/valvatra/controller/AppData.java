/*
 * Static holder that the movie and live screens read and fill. Category responses are appended to
 * categories, and getCategoryNames turns them into list rows with two fixed rows in front. The set
 * methods replace the item lists with copies, and initialize swaps in new empty vectors and clears
 * the selections.
 */
package app.valvatra.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import app.valvatra.controller.model.Category;
import app.valvatra.controller.model.ChannelItem;
import app.valvatra.controller.model.MovieItem;
import app.valvatra.controller.model.SeriesItem;

/**
 * What the Xtream screens (live TV, movies, series) share while the app runs: the categories of
 * the screen in front, its channels, movies or series, the favourites and the selected item.
 */
public class AppData {
    public static Vector<Category> categories = new Vector<>();
    public static Vector<ChannelItem> allChannels = new Vector<>();
    public static Vector<MovieItem> allMovies = new Vector<>();
    public static Vector<SeriesItem> allSeries = new Vector<>();
    public static Vector<String> favoriteIds = new Vector<>();
    public static Vector<String> favoriteNames = new Vector<>();
    public static MovieItem selectedMovie;
    public static SeriesItem selectedSeries;

    public static void initialize() {
        // These are new vectors, not cleared ones, so an adapter still holding an old vector keeps
        // showing its old contents.
        categories = new Vector<>();
        allChannels = new Vector<>();
        allMovies = new Vector<>();
        allSeries = new Vector<>();
        favoriteIds = new Vector<>();
        favoriteNames = new Vector<>();
        selectedMovie = null;
        selectedSeries = null;
    }

    public static Vector<Category> getCategories() {
        return categories;
    }

    /** The names of the categories, after the Favourites and History rows. */
    public static Vector<String> getCategoryNames() {
        Vector<String> names = new Vector<>();
        // With categories Drama and Kids, the result is Favourites, History, Drama, Kids, so list
        // position p maps to categories.get(p - 2).
        names.add("Favourites");
        names.add("History");
        for (Category category : categories) {
            names.add(category.name);
        }
        return names;
    }

    public static void setChannels(Vector<ChannelItem> channels) {
        // Copies the given vector, so later changes by the caller do not reach allChannels.
        allChannels = new Vector<>(channels);
    }

    public static void setCurrentMovies(Vector<MovieItem> movies) {
        allMovies = new Vector<>(movies);
    }

    public static void setDisplayedSeries(Vector<SeriesItem> series) {
        allSeries = new Vector<>(series);
    }
}
