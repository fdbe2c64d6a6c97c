/*
 * Shows a settings screen whose only action is a button that opens the device's system Settings.
 * When its view is created it picks one of three layouts (TV, tablet or phone) from the UI mode,
 * the screen density and a boolean resource. It then wires the button found in whichever layout
 * was chosen.
 */
package app.valvatra.controller;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.media.valvatra.HomeActivity;
import com.media.valvatra.R;

public class AllSettingsFragment extends Fragment {

	@Override
	public void onStart() {
		super.onStart();
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }
    public boolean isTablet;
	public DisplayMetrics displayMetrics;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	isTablet = getResources().getBoolean(R.bool.isTablet);

        // The metrics are filled here because the TV check below needs the screen's densityDpi.
        displayMetrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// pick the layout for tv, tablet or phone
		UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);


		View view;
		
		// The TV check comes first, so a device that passes it gets the TV layout even when
		// isTablet is true; only devices that fail it fall through to the isTablet resource.
		if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
			view = inflater.inflate(R.layout.fragment_all_settings_tv, container, false);
		} else if (isTablet) {
			view = inflater.inflate(R.layout.fragment_all_settings, container, false);
		} else {
			view = inflater.inflate(R.layout.fragment_all_settings_mobile, container, false);
		}
        
        // All three layouts must contain open_all_settings_btn, since the listener is attached
        // without a null check.
        Button openSettingsButton = (Button) view.findViewById(R.id.open_all_settings_btn);
        
        openSettingsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opens the device's system Settings screen with request code 0.
				startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
			}
		});

        return view;
    }

}
