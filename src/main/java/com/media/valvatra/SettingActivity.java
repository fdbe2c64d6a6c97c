/*
 * Fills a list with the six page titles and, on a click or at start-up, swaps the matching
 * fragment into the container beside it. selectedPage tracks the page shown, so repeated clicks on
 * that page do nothing.
 */
package com.media.valvatra;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.valvatra.controller.AllSettingsFragment;
import app.valvatra.controller.AutoBootFragment;
import app.valvatra.controller.ClearCacheFragment;
import app.valvatra.controller.NetworkStatusFragment;
import app.valvatra.controller.ParentPasswordFragment;
import app.valvatra.controller.WallpaperFragment;

/**
 * Settings, opened from the home screen's Settings tile: the list of the six settings pages, and
 * the selected page beside it (each page picks its own TV, tablet or phone layout).
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * The order here must match the switch in showPage, because position i in this array selects
     * case i.
     */
    public static final String[] PAGES = {"All Settings", "Auto Boot", "Clear Cache", "Network Status", "Parent Password", "Wallpaper"};

    public ListView pageList;
    /**
     * -1 means no page is shown yet, so the first showPage(0) in onCreate is never skipped.
     */
    public int selectedPage = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        pageList = findViewById(R.id.settings_list);
        pageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, PAGES));
        pageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPage(position);
            }
        });
        showPage(0);
    }

    public void showPage(int position) {
        if (position == selectedPage) {
            return;
        }
        Fragment page;
        // Position 0, and any position beyond 5, falls to the default and shows the All Settings
        // page.
        switch (position) {
            case 1:
                page = new AutoBootFragment();
                break;
            case 2:
                page = new ClearCacheFragment();
                break;
            case 3:
                page = new NetworkStatusFragment();
                break;
            case 4:
                page = new ParentPasswordFragment();
                break;
            case 5:
                page = new WallpaperFragment();
                break;
            default:
                page = new AllSettingsFragment();
                break;
        }
        // This is set before the transaction, and commitNow runs the replace at once instead of
        // queuing it, so the page is in place when showPage returns.
        selectedPage = position;
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, page).commitNow();
    }
}
