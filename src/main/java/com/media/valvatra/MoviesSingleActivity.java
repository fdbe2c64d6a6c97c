/*
 * Sets up a full-screen page with no action bar and copies the grid's selection into the
 * current-movie fields on every creation. On first creation only, it adds the detail fragment with
 * its arguments into the container.
 */
package com.media.valvatra;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.valvatra.controller.AppState;
import app.valvatra.controller.MoviesDetailFragment;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Host of MoviesDetailFragment for the movie chosen in the Stalker grid: the grid's choice becomes
 * AppState.currentMovie, and the fragment gets its grid position and group as mIndex / catIndex.
 */
public class MoviesSingleActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // This runs before the saved-state check, so a recreated screen also re-reads the
        // selection from AppState.
        AppState.currentMovie = AppState.selectedMovie;
        AppState.currentIndex = AppState.selectedPosition;
        // A recreated screen (a rotation) gets its detail fragment back from the saved state.
        if (savedInstanceState != null)
            return;
        Bundle arguments = new Bundle();
        arguments.putInt("mIndex", AppState.selectedPosition);
        // indexOf yields -1 when the selected group is not in the group list, and the fragment
        // then receives -1 as catIndex.
        arguments.putInt("catIndex", AppState.getMovieGroups().indexOf(AppState.selectedGroup));
        Fragment fragment = new MoviesDetailFragment();
        fragment.setArguments(arguments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.channel_detail_container, fragment);
        transaction.commit();
    }
}
