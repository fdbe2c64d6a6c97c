package app.valvatra.controller;

import android.content.DialogInterface;

import com.media.valvatra.HomeActivity;

public class StartTaskListener implements DialogInterface.OnClickListener {
    public final VersionCheckListener holder;

    public StartTaskListener(VersionCheckListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Without storage permission, the click only requests it. The download starts on a later
        // click once permission has been granted.
        if (HomeActivity.checkStoragePermission(holder.activity)) {
            if (holder.activity.dialog.isShowing()) {
                holder.activity.dialog.dismiss();
            }
            // A new task is created on every click because an AsyncTask can be executed only once.
            holder.activity.downloadTask = holder.activity.new ApkDownloadTask(holder.activity);
            holder.activity.downloadTask.execute(new String[]{holder.activity.downloadUrl});
            return;
        }
        holder.activity.requestStoragePermission();
    }
}
