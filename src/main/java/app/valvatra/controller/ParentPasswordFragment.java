/*
 * Builds the password gate view, picking a TV, tablet or phone layout, and wires its send button
 * to ParentPasswordClickListener. onCreateView records the display metrics and the tablet flag in
 * public fields. The click listener later reads those fields to choose the next screen.
 */
package app.valvatra.controller;

import android.app.UiModeManager;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.media.valvatra.HomeActivity;
import com.media.valvatra.R;

/**
 * The simple password-entry screen used to gate the Hide Categories feature.
 * The entered password is checked against {@link AppConfig#parentPassword}.
 */
public class ParentPasswordFragment extends Fragment {
    /**
     * These fields stay null and false until onCreateView runs.
     */
    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public ParentPasswordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        // The metrics are filled from the activity's default display. Their density feeds the TV
        // check here and again in the click listener.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        boolean isTV = HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi);

        View view;
        // TV takes priority over the tablet resource flag, and only a non-TV device looks at
        // isTablet.
        if (isTV) {
            view = inflater.inflate(R.layout.fragment_hide_cat_tv, container, false);

        } else {
            if (isTablet) {
                view = inflater.inflate(R.layout.fragment_hide_cat, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_hide_cat_mobile, container, false);
            }
        }

        // If a looked-up view is missing from the chosen layout, the exception is caught and the
        // view is returned without the listener.
        try {
            EditText passwordField = (EditText) view.findViewById(R.id.parent_pass_et);
            ((Button) view.findViewById(R.id.req_send_button)).setOnClickListener(new ParentPasswordClickListener(this, passwordField));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
