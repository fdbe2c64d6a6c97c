/*
 * At start it reads the app version, queues three requests on one Volley queue (the version check,
 * a public IP lookup and the contact-info JSON), and schedules openHomeTask three seconds later.
 * openHomeTask re-polls every second while dialog is showing or downloadTask is unfinished, then
 * calls openHome, which starts HomeActivity once and finishes. A storage permission grant starts
 * ApkDownloadTask on updateUrl, and a finished download goes to installApk. If installs from this
 * app are not allowed, installApk opens that setting and runs again when the result with code 79
 * comes back.
 */
package com.media.valvatra;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.SplashErrorListener;
import app.valvatra.controller.SplashIpErrorListener;
import app.valvatra.controller.SplashInfoResponseListener;
import app.valvatra.controller.SplashIpResponseListener;
import app.valvatra.controller.UpdateCheckListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import shared.media.app.helper.ServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;

/**
 * The launcher. Sends the update check, the public IP look-up and the contact-info request, shows
 * the contact info, then opens HomeActivity. While the update dialog or an update download is on
 * screen it waits.
 */
public class SplashActivity extends AppCompatActivity {

    public String extraInfo = "";
    public String deviceInfo = "";
    /**
     * Read only once the storage permission is granted, as the URL the download task fetches.
     */
    public String updateUrl = "";
    public AlertDialog dialog;
    public ApkDownloadTask downloadTask;
    /**
     * The download task sets this before writing, and installApk looks for app.apk in it.
     */
    public String apkDirectory = "";
    /**
     * Guards openHome so HomeActivity starts at most once, even if openHome is called more than
     * once.
     */
    public boolean homeOpened = false;

    public Runnable openHomeTask = new Runnable() {
        @Override
        public void run() {
            // A splash that is already finishing stops the polling chain here.
            if (isFinishing()) {
                return;
            }
            // A visible dialog or a download that is not yet FINISHED postpones the check by one
            // second by reposting this same Runnable. The wait lasts until both conditions clear.
            if ((dialog != null && dialog.isShowing())
                    || (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED)) {
                new Handler().postDelayed(openHomeTask, 1000);
                return;
            }
            openHome();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        try {
            // If the lookup fails, AppConfig.versionName keeps its previous value, and the
            // update-check URL below is built from it.
            AppConfig.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String updateCheckUrl = AppConfig.serverUrl + AppConfig.versionCheckPath + AppConfig.versionName;
        RequestQueue queue = ServiceFactory.newRequestQueue(this);
        queue.add(new StringRequest(Request.Method.GET, updateCheckUrl, new UpdateCheckListener(this), new SplashErrorListener(this)));

        queue.add(new StringRequest(Request.Method.GET, "http://checkip.amazonaws.com", new SplashIpResponseListener(this), new SplashIpErrorListener(this)));

        String contactUrl = AppConfig.serverUrl + AppConfig.jsonRequestPath;
        queue.add(new JsonObjectRequest(Request.Method.GET, contactUrl, null, new SplashInfoResponseListener(this), new SplashErrorListener(this)));

        // Three seconds is the least time the splash stays up. The requests above may still be
        // pending when this fires, and nothing here waits for them.
        new Handler().postDelayed(openHomeTask, 3000);
    }

    public void openHome() {
        if (homeOpened) {
            return;
        }
        homeOpened = true;
        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        finish();
    }

    public String getIpv4Address() {
        return localAddress(true);
    }

    public String getIpv6Address() {
        return localAddress(false);
    }

    // First non-loopback address of the wanted family, without an IPv6 scope; "" if there is none.
    public String localAddress(boolean v4) {
        try {
            // Interfaces and their addresses are visited in the order the platform returns them,
            // and the first match of the wanted family returns at once.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    if (v4 && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                    if (!v4 && address instanceof Inet6Address) {
                        String host = address.getHostAddress();
                        int scope = host.indexOf('%');
                        // For example, fe80::1%wlan0 becomes fe80::1.
                        return scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public final boolean hasStoragePermission() {
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public final void requestStoragePermission() {
        // Below Android M no request is made, so this path never reaches
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request 4123 starts the download. A denial or an empty result does
        // nothing.
        if (requestCode == 4123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Closing the dialog hands the wait in openHomeTask over to the download task's
            // status.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            downloadTask = new ApkDownloadTask();
            downloadTask.execute(updateUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the unknown-sources settings page retries the install whatever the user
        // chose there, and installApk checks the permission again.
        if (requestCode == 79) {
            installApk();
        }
    }

    /** Downloads the update to <external storage>/download/app.apk and hands it to the installer. */
    public class ApkDownloadTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.connect();
                // A non-200 reply returns null, which onPostExecute reports with a toast.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                // apkDirectory is written on the background thread before the file exists, and
                // installApk reads it later on the UI thread.
                apkDirectory = Environment.getExternalStorageDirectory() + "/download/";
                File dir = new File(apkDirectory);
                dir.mkdirs();
                InputStream is = connection.getInputStream();
                FileOutputStream fos = new FileOutputStream(new File(dir, "app.apk"));
                byte[] buffer = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                is.close();
                return apkDirectory;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(SplashActivity.this, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
                return;
            }
            installApk();
        }
    }

    public final void installApk() {
        try {
            // From Android O the app needs the per-app install permission. Without it the settings
            // page opens, and onActivityResult calls back here with code 79.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        .setData(Uri.parse("package:" + getPackageName())), 79);
                return;
            }
            File apk = new File(apkDirectory, "app.apk");
            // From Android N the file goes through the FileProvider with authority
            // <package>.provider as a content URI, which the read flag below grants access to.
            // Older versions get a plain file URI.
            Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(this, getPackageName() + ".provider", apk)
                    : Uri.fromFile(apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            Log.i("SplashActivity", "" + e.getMessage());
        }
    }
}
