/*
 * Lists every activity that answers MAIN with the LAUNCHER category, shows their labels in a grid
 * and starts the one that is clicked. The label list is built in the same order as apps, so a grid
 * position indexes straight into apps.
 */
package com.media.valvatra;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's launchable apps, opened from the home screen's Apps tile; a click starts one.
 */
public class AppListActivity extends AppCompatActivity {

    public GridView appGrid;
    public List<ResolveInfo> apps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        appGrid = findViewById(R.id.apps_grid);

        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN, null);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The query result replaces the initial empty list; its index order is the order the grid
        // shows.
        apps = pm.queryIntentActivities(launcher, 0);
        List<String> names = new ArrayList<>();
        for (ResolveInfo app : apps) {
            // loadLabel gives the name the system shows for the app, turned into a plain String
            // for the adapter.
            names.add(String.valueOf(app.loadLabel(pm)));
        }
        appGrid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launch(apps.get(position));
            }
        });
    }

    public void launch(ResolveInfo app) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // setClassName targets the exact package and activity that was resolved, not just any
            // app answering the launcher intent.
            intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
            // NEW_TASK starts the chosen app in its own task rather than stacking it on this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
