/*
 * Shows a settings page with two checkboxes, one for starting the app on boot and one against, and
 * keeps the choice as "setyes" or "setno" under currentbootornot in the setautobootoption
 * preferences. onCreateView picks a layout for TV, tablet or phone, restores the stored choice
 * onto the boxes, then wires each box's click to store its own value and clear the other box.
 */
package app.valvatra.controller;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.media.valvatra.HomeActivity;
import com.media.valvatra.R;

public class AutoBootFragment extends Fragment  {

    public DisplayMetrics metrics;

    /**
     * Read from the isTablet boolean resource, so its value follows the resource qualifiers that
     * match the device.
     */
    public boolean isTablet;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read but not used
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Filling the metrics needs the fragment attached to its activity; only densityDpi is
        // used, as input to the TV check.
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        boolean isTvBox = HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), metrics.densityDpi);
        int mainLayout;
        // The TV check comes first, so a TV box whose resources also flag it as a tablet still
        // gets the TV layout.
        if (isTvBox) {
            mainLayout = R.layout.fragment_auto_boot_up_tv;
        } else if (isTablet) {
            mainLayout = R.layout.fragment_auto_boot_up;
        } else {
            mainLayout = R.layout.fragment_auto_boot_up_mobile;
        }
        View fragmentView = inflater.inflate(mainLayout, container, false);
        // If a layout lacks either checkbox id, findViewById returns null and the first use
        // throws; the error is logged and the view is returned without the stored choice or any
        // listeners.
        try {
            final CheckBox bootOnBox = (CheckBox) fragmentView.findViewById(R.id.p1_checkbox);
            final CheckBox bootOffBox = (CheckBox) fragmentView.findViewById(R.id.p2_checkbox);

            SharedPreferences prefs = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
            // A missing key gives the empty string, which matches neither value, so on a first
            // visit both boxes start unchecked.
            String choice = prefs.getString("currentbootornot", "");
            if (choice.equals("setyes")) {
                bootOnBox.setChecked(true);
            }
            if (choice.equals("setno")) {
                bootOffBox.setChecked(true);
            }
            // Each box stores its own value and unchecks the other, so the two act as a radio
            // pair. A click on the checked box leaves it checked, as its value stays stored.
            bootOnBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    SharedPreferences prefs = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("currentbootornot", "setyes");
                    // commit writes the preference synchronously on the UI thread, before the
                    // boxes are changed.
                    editor.commit();

                    // A CheckBox toggles itself before its click listener runs, so this call
                    // re-checks a box that the click has just unchecked.
                    bootOnBox.setChecked(true);
                    if (bootOffBox.isChecked())
                    {
                        bootOffBox.setChecked(false);
                    }


                }
            });
            bootOffBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    SharedPreferences prefs = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("currentbootornot", "setno");
                    editor.commit();

                    bootOffBox.setChecked(true);
                    if (bootOnBox.isChecked())
                    {
                        bootOnBox.setChecked(false);
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragmentView;
    }
}
