/*
 * Only declares fields; no method here reads or writes them, so the static pair is shared by every
 * instance and the other two belong to each instance.
 */
package com.media.valvatra;

import android.app.Activity;
import android.view.View;
import android.widget.SearchView;

/**
 * The Stalker movies browser state the drama detail and the search field share: the episode
 * chosen last (1-based) and whether one was chosen; the search view and the view that takes focus
 * back from it.
 */
public class MoviesActivity extends Activity {
    public static String selectedEpisodeNumber;
    public static boolean episodeSelected;

    public SearchView searchView;
    public View focusView;
}
