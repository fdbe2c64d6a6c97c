/*
 * Static holder shared across the screens. setCategories and storeMovieGroups rebuild the derived
 * name lists and lookup maps from a fresh list, while addMovies only appends. The getters return
 * the live collections, not copies, so a caller that changes them changes the shared state.
 */
package app.valvatra.controller;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * What the Stalker screens share while the app runs: live-TV genres, the channel numbers waiting
 * for their EPG, favourite channel ids, a channel's EPG listing; VOD groups and movies, the movie
 * chosen in the grid and the one the player left off at; the chosen series.
 */
public class AppState {
    // live TV
    public static Vector<ChannelItem> storedChannels = new Vector<>();
    public static Map<String, EpgSchedule> storedEpg = new HashMap<>();
    /**
     * The only field backed by a concurrent collection; poll returns null once the queue is empty.
     */
    public static Queue<String> epgQueue = new ConcurrentLinkedQueue<>();
    public static Set<Integer> favouriteIds = new HashSet<>();
    /**
     * Maps a genre title to its locked flag; when two genres share a title, only the later flag is
     * kept.
     */
    public static Map<String, Integer> categoryLocks = new HashMap<>();
    public static Vector<ChannelCategory> channelCategories = new Vector<>();
    public static Vector<String> categoryNames = new Vector<>();
    public static List<ChannelProgram> allPrograms = new ArrayList<>();

    // VOD
    public static Vector<MovieItem> allMovies = new Vector<>();
    public static Vector<String> groupNames = new Vector<>();
    public static MovieItem selectedMovie;
    public static int selectedPosition;
    public static MovieGroup selectedGroup;
    public static MovieItem currentMovie;
    /**
     * Stays -1, outside any index, until a screen sets it.
     */
    public static int currentIndex = -1;

    // series
    public static SeriesItem selectedSeries;

    public static List<ChannelCategory> categories() {
        return channelCategories;
    }

    /** The genre titles as the list shows them: the first genre, then "Favourites", then the rest. */
    public static Vector<String> categoryNames() {
        return categoryNames;
    }

    public static void setCategories(Vector<ChannelCategory> list, Context context) {
        channelCategories = list;
        Vector<String> names = new Vector<>();
        // Cleared first, so genres missing from the new list leave no stale flags.
        categoryLocks.clear();
        for (ChannelCategory cat : list) {
            names.add(cat.title);
            categoryLocks.put(cat.title, cat.locked);
        }
        // The entry goes after the first genre: [All, News] becomes [All, Favourites, News], and
        // an empty list becomes just [Favourites].
        names.add(names.isEmpty() ? 0 : 1, "Favourites");
        categoryNames = names;
    }

    public static void setPrograms(List<ChannelProgram> programs) {
        allPrograms = programs;
    }

    public static Vector<MovieGroup> getMovieGroups() {
        return MovieGroup.allGroups;
    }

    public static List<String> getGroupNames() {
        return groupNames;
    }

    public static void storeMovieGroups(Vector<MovieGroup> groups, Context context) {
        // Both static MovieGroup collections are emptied in place, so everything holding them sees
        // the new groups. A repeated title keeps every entry in allGroups and groupNames but only
        // the last one in groupsByName.
        MovieGroup.allGroups.clear();
        MovieGroup.groupsByName.clear();
        groupNames.clear();
        for (MovieGroup group : groups) {
            MovieGroup.allGroups.add(group);
            MovieGroup.groupsByName.put(group.title, group);
            groupNames.add(group.title);
        }
    }

    public static void addMovies(Vector<MovieItem> movies) {
        // Movies from successive calls accumulate, and null adds nothing.
        if (movies != null) {
            allMovies.addAll(movies);
        }
    }
}
