/*
 * Lets the user pick one of twelve main-screen wallpapers. onCreateView chooses a TV, tablet or
 * phone layout, then sets the fragment itself as the click listener on the image views bg_main1 to
 * bg_main12. onClick maps the clicked view's id to a key from back111 to back122, and setWallpaper
 * stores that key under backgroundis in the backgroundPref preferences and confirms with a toast.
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
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.media.valvatra.HomeActivity;
import com.media.valvatra.R;

public class WallpaperFragment extends Fragment implements View.OnClickListener  {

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

        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The TV check wins over the tablet flag when choosing among the three layouts.
        boolean isTvBox = HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), metrics.densityDpi);
        int mainLayout;
        if (isTvBox) {
            mainLayout = R.layout.fragment_change_background_tv;
        } else if (isTablet) {
            mainLayout = R.layout.fragment_change_background;
        } else {
            mainLayout = R.layout.fragment_change_background_mobile;
        }
        View fragmentView = inflater.inflate(mainLayout, container, false);

        // All twelve ids must exist in each of the three layouts; a missing one gives null, and
        // the setOnClickListener below then throws and fails the whole view creation.
        ImageView bg1 = (ImageView) fragmentView.findViewById(R.id.bg_main1);
        ImageView bg2 = (ImageView) fragmentView.findViewById(R.id.bg_main2);
        ImageView bg3 = (ImageView) fragmentView.findViewById(R.id.bg_main3);
        ImageView bg4 = (ImageView) fragmentView.findViewById(R.id.bg_main4);
        ImageView bg5 = (ImageView) fragmentView.findViewById(R.id.bg_main5);
        ImageView bg6 = (ImageView) fragmentView.findViewById(R.id.bg_main6);
        ImageView bg7 = (ImageView) fragmentView.findViewById(R.id.bg_main7);
        ImageView bg8 = (ImageView) fragmentView.findViewById(R.id.bg_main8);
        ImageView bg9 = (ImageView) fragmentView.findViewById(R.id.bg_main9);
        ImageView bg10 = (ImageView) fragmentView.findViewById(R.id.bg_main10);
        ImageView bg11 = (ImageView) fragmentView.findViewById(R.id.bg_main11);
        ImageView bg12 = (ImageView) fragmentView.findViewById(R.id.bg_main12);

        bg1.setOnClickListener(this);
        bg2.setOnClickListener(this);
        bg3.setOnClickListener(this);
        bg4.setOnClickListener(this);
        bg5.setOnClickListener(this);
        bg6.setOnClickListener(this);
        bg7.setOnClickListener(this);
        bg8.setOnClickListener(this);
        bg9.setOnClickListener(this);
        bg10.setOnClickListener(this);
        bg11.setOnClickListener(this);
        bg12.setOnClickListener(this);
        return fragmentView;
    }

    /**
     * Each call replaces the stored key, so only the last pick is kept; commit writes
     * synchronously before the toast shows. A failure, such as getActivity returning null after
     * the fragment is detached, is logged and no toast appears.
     */
    public void setWallpaper(String key) {
        try {
            SharedPreferences bgPref = getActivity().getSharedPreferences("backgroundPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = bgPref.edit();
            editor.putString("backgroundis", key);
            editor.commit();
            Toast.makeText(getActivity(), "You have changed the main screen wallpaper.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {

            // Each key is 110 plus the view's number: bg_main1 gives back111 and bg_main12 gives
            // back122. An id outside the twelve matches no case, and nothing is stored.
            switch (v.getId()) {
                case R.id.bg_main1:
                    setWallpaper("back111");
                    break;
                case R.id.bg_main2:
                    setWallpaper("back112");
                    break;
                case R.id.bg_main3:
                    setWallpaper("back113");
                    break;
                case R.id.bg_main4:
                    setWallpaper("back114");
                    break;
                case R.id.bg_main5:
                    setWallpaper("back115");
                    break;
                case R.id.bg_main6:
                    setWallpaper("back116");
                    break;
                case R.id.bg_main7:
                    setWallpaper("back117");
                    break;
                case R.id.bg_main8:
                    setWallpaper("back118");
                    break;
                case R.id.bg_main9:
                    setWallpaper("back119");
                    break;
                case R.id.bg_main10:
                    setWallpaper("back120");
                    break;
                case R.id.bg_main11:
                    setWallpaper("back121");
                    break;
                case R.id.bg_main12:
                    setWallpaper("back122");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
