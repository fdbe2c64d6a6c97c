/*
 * Item click handler for the series grid of TvSeriesNewGridActivity, reached through the holder's
 * outer activity. The clicked SeriesItem decides the screen: an empty cmd opens
 * TvSeriesOldStalkerDetailActivity with the item's id, otherwise TvSeriesDetailActivity with the
 * item's name. Both launches use request code 7274.
 */
package app.valvatra.controller;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.media.valvatra.TvSeriesDetailActivity;
import com.media.valvatra.TvSeriesNewGridActivity;
import com.media.valvatra.TvSeriesOldStalkerDetailActivity;

public class SeriesItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    public final TvSeriesNewGridActivity.ScreenHolder holder;

    public SeriesItemClickListener(TvSeriesNewGridActivity.ScreenHolder holder) {
        this.holder = holder;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes seriesList directly, so the list must be in the same order as the
        // grid's adapter.
        SeriesItem item = holder.outer.seriesList.get(position);
        // cmd is never null for items made by SeriesItem.parse, which defaults it to an empty
        // string.
        if (item.cmd.isEmpty()) {
            Intent intent = new Intent(holder.outer, TvSeriesOldStalkerDetailActivity.class);
            intent.putExtra("seasonid", item.id);
            holder.outer.startActivityForResult(intent, 7274);
        } else {
            // The chosen item is also stored in the static AppState.selectedSeries before the
            // launch.
            AppState.selectedSeries = holder.outer.seriesList.get(position);
            Log.d("TvSeriesNewGridActivity", "onItemClick: " + holder.outer.seriesList.get(position).name);
            Intent intent = new Intent(holder.outer, TvSeriesDetailActivity.class);
            intent.putExtra("seriesnumber", holder.outer.seriesList.get(position).name);
            holder.outer.startActivityForResult(intent, 7274);
        }

    }
}
