/*
 * Loads the portal's series list into a grid on a background task, and shows an error dialog when
 * login or loading fails. onCreate binds the adapter to the seriesNames vector and then starts
 * SeriesListTask. The task's onPostExecute refills seriesList and seriesNames in the same order,
 * so one grid position indexes both. ScreenHolder passes the activity to the click listener and
 * the dismiss listener.
 */
package com.media.valvatra;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import app.valvatra.controller.ApiSession;
import app.valvatra.controller.AppConfig;
import app.valvatra.controller.SeriesItem;
import app.valvatra.controller.SeriesItemClickListener;
import app.valvatra.controller.StalkerApi;
import app.valvatra.controller.TvSeriesDismissListener;

import java.util.List;
import java.util.Vector;

/**
 * The Stalker series grid: after login it lists the portal's series; a click opens the series'
 * detail (SeriesItemClickListener). A portal that refuses the box shows "Account Expired" when it
 * reports the account expired, else "Error".
 */
public class TvSeriesNewGridActivity extends Activity {
    public List<SeriesItem> seriesList = new Vector<>();
    public boolean immersiveMode = true;
    public GridView seriesGrid;
    public Vector<String> seriesNames = new Vector<>();
    public ArrayAdapter<String> seriesAdapter;
    /**
     * Created with the activity, so the listener made in onCreate and the one made on the error
     * path share this single holder.
     */
    public ScreenHolder screenHolder = new ScreenHolder();

    /** Holds the screen for the grid's click and dialog listeners. */
    public class ScreenHolder {
        public TvSeriesNewGridActivity outer = TvSeriesNewGridActivity.this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_grid);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        HomeActivity.hideSystemUi(this);
        seriesGrid = (GridView) findViewById(R.id.vod_chan_list);
        // The adapter keeps the seriesNames vector itself as its backing list, so in-place edits
        // to it appear after notifyDataSetChanged.
        seriesAdapter = new ArrayAdapter<>(this, R.layout.category_text_item24, R.id.label, seriesNames);
        seriesGrid.setAdapter(seriesAdapter);
        seriesGrid.setOnItemClickListener(new SeriesItemClickListener(screenHolder));
        // Started last, so the adapter and click listener already exist when the results arrive on
        // the UI thread.
        new SeriesListTask().execute();
    }

    public class SeriesListTask extends AsyncTask<String, String, Vector<SeriesItem>> {
        @Override
        protected Vector<SeriesItem> doInBackground(String... params) {
            // Every load fetches a new token and stores it in the shared session, replacing any
            // earlier one; other screens read it from there.
            ApiSession.token = StalkerApi.handshake(ApiSession.host, null);
            // Any nonzero result from authorize counts as failure and returns null, which
            // onPostExecute turns into the error dialog.
            if (StalkerApi.authorize(ApiSession.host, null, ApiSession.token, TvSeriesNewGridActivity.this) != 0) {
                return null;
            }
            return StalkerApi.loadSeries(ApiSession.host, null, ApiSession.token, null);
        }

        @Override
        protected void onPostExecute(Vector<SeriesItem> result) {
            // A non-null list still counts as failure when StalkerApi.lastStatus is nonzero, so
            // the grid fills only when the last call also reported 0.
            if (result == null || StalkerApi.lastStatus != 0) {
                AlertDialog dialog = new AlertDialog.Builder(TvSeriesNewGridActivity.this).create();
                // Only an accountStatus of 1 picks the expired title; every other value shows the
                // generic "Error".
                dialog.setTitle(AppConfig.accountStatus == 1 ? "Account Expired" : "Error");
                dialog.setMessage("Please contact your provider.");
                // With a null listener, OK only closes the dialog, and that close then fires the
                // dismiss listener set below.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
                dialog.setOnDismissListener(new TvSeriesDismissListener(screenHolder));
                dialog.show();
                return;
            }
            // Both vectors are cleared before refilling, so a repeated load doesn't append
            // duplicates. Names are added in result order, so row i still matches seriesList entry
            // i.
            seriesList.clear();
            seriesList.addAll(result);
            seriesNames.clear();
            for (SeriesItem item : result) {
                seriesNames.add(item.name);
            }
            seriesAdapter.notifyDataSetChanged();
        }
    }
}
