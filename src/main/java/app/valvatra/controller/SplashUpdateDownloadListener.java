/*
 * Dialog button handler that, through the splash activity held by its UpdateCheckListener, either
 * starts the APK download or asks for storage permission.
 */
package app.valvatra.controller;

import android.content.DialogInterface;

import com.media.valvatra.SplashActivity;

/**
 * "Update" button of the splash update dialog (the splash twin of StartTaskListener): with storage
 * permission it closes the dialog and downloads activity.updateUrl; without, it asks for the
 * permission, and the download starts when it is granted.
 */
public class SplashUpdateDownloadListener implements DialogInterface.OnClickListener {
    public final UpdateCheckListener listener;

    public SplashUpdateDownloadListener(UpdateCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        SplashActivity activity = listener.activity;
        if (activity.hasStoragePermission()) {
            if (activity.dialog.isShowing()) {
                activity.dialog.dismiss();
            }
            // A new task is built on every click and stored in downloadTask, replacing any earlier
            // one.
            activity.downloadTask = activity.new ApkDownloadTask();
            activity.downloadTask.execute(activity.updateUrl);
            return;
        }
        // Without permission the dialog stays open and no download starts from this click.
        activity.requestStoragePermission();
    }
}
