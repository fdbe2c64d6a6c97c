/*
 * Dismiss listener for a TvSeriesNewGridActivity dialog that hides the system UI again through
 * HomeActivity.hideSystemUi once the dialog closes.
 */
package app.valvatra.controller;

import android.content.DialogInterface;

import com.media.valvatra.HomeActivity;
import com.media.valvatra.TvSeriesNewGridActivity;

public class TvSeriesDismissListener implements DialogInterface.OnDismissListener {

    public final TvSeriesNewGridActivity.ScreenHolder holder;

    public TvSeriesDismissListener(TvSeriesNewGridActivity.ScreenHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only immersive mode needs this; otherwise closing the dialog does nothing here.
        if (holder.outer.immersiveMode) {
            HomeActivity.hideSystemUi(holder.outer);
        }
    }
}
