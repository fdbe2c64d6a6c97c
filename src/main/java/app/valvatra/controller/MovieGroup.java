/*
 * Plain mutable record for one VOD category. StalkerApi sets id, title, name and lockState, and
 * rewrites total and pageSize on every page request; the static collections last for the whole
 * process.
 */
package app.valvatra.controller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A Stalker VOD group (category). title is its key ("*" = All), name what the list shows. movies
 * holds the group's movies loaded so far, page by page; total and pageSize come from the portal.
 * byId indexes the portal's groups by id for MovieItem; allGroups / groupsByName are the groups
 * the grid shows.
 */
public class MovieGroup {
    public static Map<String, MovieGroup> byId = new HashMap<>();
    public static Vector<MovieGroup> allGroups = new Vector<>();
    public static Map<String, MovieGroup> groupsByName = new HashMap<>();

    public String id = "";
    public String title = "";
    public String name = "";
    public boolean searchResult;
    public int total;
    public int pageSize = 14;
    public int lockState;
    public List<MovieItem> movies = new Vector<>();
    /**
     * entries starts as the same list object as movies, so additions through either field show in
     * both until one of them is reassigned.
     */
    public List<MovieItem> entries = movies;

    public static MovieGroup byName(String title) {
        // Returns null when no group was stored under that title.
        return groupsByName.get(title);
    }
}
