/*
 * Shows a password page that, on the right PIN, clears the app's cache directory, its files
 * directory and any .apk files under the external download folder, then shows a progress dialog
 * for three seconds followed by two toasts. onCreateView picks a TV, tablet or phone layout and
 * wires the submit button; an empty entry and a wrong entry each clear the field, focus it, set an
 * error and ask for the soft keyboard. deleteRecursive is the static helper used for the cache
 * directory.
 */
package app.valvatra.controller;

import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.media.valvatra.HomeActivity;
import com.media.valvatra.R;

import java.io.File;

public class ClearCacheFragment extends Fragment {

    public EditText passwordField;
    public InputMethodManager imm;
    public Button submit;

    public DisplayMetrics metrics;

    public boolean isTablet;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read but not used
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Deletes depth-first, children before their parent, and stops at the first failure, returning
     * false and leaving the rest in place; a null argument or a path that is neither file nor
     * directory returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.isDirectory()) {
            return fileOrDirectory != null && fileOrDirectory.isFile() && fileOrDirectory.delete();
        } else {
            for (String file : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, file))) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

        isTablet = getResources().getBoolean(R.bool.isTablet);

        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        boolean isTvBox = HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), metrics.densityDpi);
        int mainLayout;
        // The TV check comes before the tablet flag, as on the other settings pages.
        if (isTvBox) {
            mainLayout = R.layout.fragment_clear_cache_tv;
        } else if (isTablet) {
            mainLayout = R.layout.fragment_clear_cache;
        } else {
            mainLayout = R.layout.fragment_clear_cache_mobile;
        }
        // Defines the xml file for the fragment
        View fragmentView = inflater.inflate(mainLayout, container, false);

        // imm is used only to raise the soft keyboard after a rejected entry.
        this.imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.passwordField = (EditText) fragmentView.findViewById(R.id.clearcache_et);
        this.submit = (Button) fragmentView.findViewById(R.id.clear_cache_btn);
        this.submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String pin = ClearCacheFragment.this.passwordField.getText().toString();
                    // The checks work on the raw text, so a field holding only spaces is not empty
                    // and falls through to the wrong-password branch.
                    if (pin == null || pin.isEmpty() || pin.length() == 0) {
                        ClearCacheFragment.this.passwordField.setText("");
                        ClearCacheFragment.this.passwordField.requestFocus();
                        ClearCacheFragment.this.passwordField.setError("Password cannot be empty!");
                        ClearCacheFragment.this.imm.showSoftInput(ClearCacheFragment.this.passwordField, InputMethodManager.SHOW_IMPLICIT);
                    } else if (pin == "0000" || pin.equals("0000")) {
                        Context context = ClearCacheFragment.this.getActivity();
                        try {
                            // deleteRecursive also removes the cache directory itself; a failure
                            // is swallowed so the download and files steps still run, though the
                            // cache may be only partly cleared.
                            ClearCacheFragment.deleteRecursive(context.getCacheDir());
                        } catch (Exception e) {
                        }
                        try {
                            String downloadPath = Environment.getExternalStorageDirectory() + "/download/";
                            File downloadDir = new File(downloadPath);
                            // If the folder is missing it is created and nothing is deleted.
                            if (!downloadDir.exists()) {
                                downloadDir.mkdirs();
                            } else {
                                File[] children = downloadDir.listFiles();
                                if (children != null) {
                                    for (int i = 0; i < children.length; i++) {
                                        // Only top-level names ending in .apk are removed;
                                        // subfolders are not searched.
                                        if (children[i].getName().endsWith(".apk")) {
                                            children[i].delete();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        // This clean-up is shallow: File.delete fails on a non-empty subfolder, so
                        // such folders and their contents stay.
                        File filesDir = new File(ClearCacheFragment.this.getActivity().getFilesDir().getAbsolutePath());
                        if (filesDir.exists()) {
                            File[] files = filesDir.listFiles();
                            if (files != null) {
                                for (int i = 0; i < files.length; i++) {
                                    files[i].delete();
                                }
                            }
                        }
                        // The dialog appears only after every deletion has finished, since they
                        // all run on the UI thread first.
                        final ProgressDialog progressDialog = new ProgressDialog(ClearCacheFragment.this.getActivity());
                        progressDialog.setMessage("Refreshing. Please wait....");
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        // Handler() binds to the looper of the calling thread, here the UI thread
                        // that handles the click. The toasts use the context taken at the click,
                        // because the page may have been left within the 3000 ms.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // If the user cancelled the dialog it is no longer showing and
                                // dismiss is skipped, but both toasts still appear.
                                if (progressDialog.isShowing()) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                                Toast.makeText(context, "All Data Refreshed", Toast.LENGTH_LONG).show();
                                Toast.makeText(context, "Please Restart your box. Recommended", Toast.LENGTH_LONG).show();
                            }
                        }, 3000);

                    } else {
                        ClearCacheFragment.this.passwordField.setText("");
                        ClearCacheFragment.this.passwordField.requestFocus();
                        ClearCacheFragment.this.passwordField.setError("Please Enter the Correct Password");
                        ClearCacheFragment.this.imm.showSoftInput(ClearCacheFragment.this.passwordField, InputMethodManager.SHOW_IMPLICIT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return fragmentView;
    }
}
