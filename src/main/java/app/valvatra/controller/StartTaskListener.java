/*
 * On a dialog button press, starts the APK download through the VersionCheckListener's activity
 * when HomeActivity reports storage permission, and otherwise asks that activity to request the
 * permission.
 */
package app.valvatra.controller;

import android.content.DialogInterface;

import com.media.valvatra.HomeActivity;

public class StartTaskListener implements DialogInterface.OnClickListener {
    public final VersionCheckListener listener;

    public StartTaskListener(VersionCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (HomeActivity.checkStoragePermission(listener.activity)) {
            if (listener.activity.dialog.isShowing()) {
                listener.activity.dialog.dismiss();
            }
            // A fresh task is built on each press and replaces the one stored on the activity; it
            // is given the activity's downloadUrl.
            listener.activity.downloadTask = listener.activity.new ApkDownloadTask(listener.activity);
            listener.activity.downloadTask.execute(new String[]{listener.activity.downloadUrl});
            return;
        }
        listener.activity.requestStoragePermission();
    }
}
