/*
 * Only the response string and the HomeActivity are shared. The URL is written to
 * activity.downloadUrl before the dialog exists, so the Update and Cancel listeners, which are
 * built from this listener, can reach both through activity.
 */
package app.valvatra.controller;

import android.os.Build;

import com.android.volley.Response;
import androidx.appcompat.app.AlertDialog;
import com.media.valvatra.HomeActivity;
import com.media.valvatra.R;

import org.json.JSONObject;

/**
 * Handles the home screen's update-check response (the home twin of UpdateCheckListener). A body
 * of "[]" (after trimming) means no update, and nothing is shown. Otherwise "file" is the apk URL:
 * it becomes activity.downloadUrl and the Update / Cancel dialog (activity.dialog) is shown.
 */
public class VersionCheckListener implements Response.Listener<String> {
    public final HomeActivity activity;

    public VersionCheckListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String responseString) {
        // Trimming lets " []" or "[]\n" also count as no update. An empty body is not "[]", so it
        // goes on to the parser, which throws; the outer catch prints that.
        if (!responseString.trim().equals("[]")) {
            try {
                JSONObject responseJson = new JSONObject(responseString);
                // getString throws when "file" is missing, so then no dialog appears and
                // downloadUrl keeps its old value.
                activity.downloadUrl = responseJson.getString("file");

                AlertDialog.Builder builder;
                // The custom dialog style is applied only on API 23 and above; older devices get
                // the default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setMessage("Update is available to download. Download the latest version you will get the latest features, improvements and bug fixes.\n");
                builder.setCancelable(true);
                builder.setPositiveButton("Update", new StartTaskListener(this));
                builder.setNegativeButton("Cancel", new DismissDialogListener(this));
                activity.dialog = builder.create();
                // show() has its own catch, so a failure there is only printed, while downloadUrl
                // and activity.dialog stay set.
                try {
                    activity.dialog.show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
