/*
 * Handles the body returned by an update check made with Volley for the splash activity. A trimmed
 * body of "[]" means there is nothing to do. Any other body must be a JSON object with a "file"
 * entry, which is stored in the activity's updateUrl before an Update/Cancel dialog is built and
 * kept in the activity's dialog field. The download and cancel listeners receive this listener so
 * they can reach the activity.
 */
package app.valvatra.controller;

import android.os.Build;

import com.android.volley.Response;
import androidx.appcompat.app.AlertDialog;
import com.media.valvatra.R;
import com.media.valvatra.SplashActivity;

import org.json.JSONObject;

public class UpdateCheckListener implements Response.Listener<String> {
    public final SplashActivity activity;

    public UpdateCheckListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String responseString) {
        // Trimming first means "[]" followed by whitespace or a newline also counts as no update.
        if (!responseString.trim().equals("[]")) {
            try {
                JSONObject responseJson = new JSONObject(responseString);
                String fileUrl = responseJson.getString("file");

                AlertDialog.Builder builder;

                activity.updateUrl = fileUrl;
                // On API 23 and up the dialog uses MyAlertDialogStyle; older versions get the
                // default theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                String alertText = "Update is available to download. Download the latest version you will get the latest features, improvements and bug fixes.\n";
                builder.setMessage(alertText);
                builder.setCancelable(true);
                SplashUpdateDownloadListener downloadListener = new SplashUpdateDownloadListener(this);
                builder.setPositiveButton("Update", downloadListener);
                SplashUpdateCancelListener cancelListener = new SplashUpdateCancelListener(this);
                builder.setNegativeButton("Cancel", cancelListener);
                activity.dialog = builder.create();
                try {
                    activity.dialog.show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                // Bad JSON or a missing file key is logged here, and no dialog appears.
                e.printStackTrace();
            }
        }

    }
}
