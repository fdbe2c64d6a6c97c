/*
 * Hosts a MovieDramaDetailFragment in a fullscreen window and passes the launching intent's extras
 * to it unchanged as the fragment's arguments.
 */
package com.media.valvatra;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.valvatra.controller.MovieDramaDetailFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class MoviesDramaDetailActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_detail);
        Log.d("MoviesDramaDetailActivi", "onCreate: Moviesdramadetail");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar myActionBar = getActionBar();
        if(myActionBar!=null) {
            myActionBar.hide();
        }
        // A recreated screen (a rotation) gets its detail fragment back from the saved state.
        if (savedInstanceState != null)
            return;
        // If the intent carries no extras, this is null and the fragment receives null arguments.
        Bundle arguments = getIntent().getExtras();
        Fragment fragment = new MovieDramaDetailFragment();
        fragment.setArguments(arguments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added rather than replaced into channel_detail_container, which is why
        // recreation must return early above.
        transaction.add(R.id.channel_detail_container, fragment);
        transaction.commit();
    }

}
