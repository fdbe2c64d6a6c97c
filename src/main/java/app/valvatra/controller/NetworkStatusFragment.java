/*
 * Shows the device's network state: the active network's type, Wi-Fi or Ethernet, with a matching
 * icon, and whether any network is connected. onCreateView picks a TV, tablet or phone layout,
 * binds the views and fills them at once through updateNetworkStatus. The check button hides the
 * status, shows a spinner and runs the update again two seconds later. The settings button opens
 * the system Wi-Fi settings. Errors are printed rather than thrown.
 */
package app.valvatra.controller;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.media.valvatra.HomeActivity;
import com.media.valvatra.R;

public class NetworkStatusFragment extends Fragment {

    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public TextView netStatusText;
    public TextView netTypeText;
    public ImageView netIcon;
    public ProgressBar progressBar;
    public Button checkNetworkButton;
    public Button openSettingsButton;

    /**
     * Results of the last update. netTypeLabel keeps its old value when the active network is
     * neither Wi-Fi nor Ethernet, and stays "" if it was never set.
     */
    public boolean connected = false;
    public String netTypeLabel="";
    public String netStatusLabel="";

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The type label and icon come from the active network, but the connected flag comes from a
     * scan of all networks. So a connected network of another type still shows "Connected" next to
     * an empty or stale type. Any exception, such as a null view before binding, is printed and
     * leaves the views unchanged.
     */
    public final void updateNetworkStatus(){
        try{
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

            // With no active network, the type label and the icon are left as they were.
            if(activeNetwork!=null){

                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    netTypeLabel="Wifi";
                    netIcon.setBackgroundResource(R.drawable.wifi_net);
                }

                if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    netTypeLabel="Ethernet Wire";
                    netIcon.setBackgroundResource(R.drawable.ethernet_net);
                }

            }
            connected = isNetworkAvailable(getActivity());
            netStatusLabel=  connected ? "Connected" : "Not Connected";
            netStatusText.setText(netStatusLabel);
            netTypeText.setText(netTypeLabel);


        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Returns true at the first network whose state is CONNECTED. A null manager, a null array or
     * an exception gives false.
     */
    private boolean isNetworkAvailable(
            Context context) {
        try{
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }}catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
        
    }

    /**
     * Static entry point used by the delayed check runnable; it only forwards to
     * updateNetworkStatus.
     */
    public static void refreshStatus(NetworkStatusFragment networkStatusFragment) {
        networkStatusFragment.updateNetworkStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isTablet=getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Inflate the layout for this fragment
        boolean isTvBox = HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi);
        // The TV check comes before the isTablet resource, so a TV device gets the TV layout
        // whatever its screen size.
        int layoutId = isTvBox ? R.layout.fragment_fragment_wifi_tv : isTablet ? R.layout.fragment_fragment_wifi : R.layout.fragment_fragment_wifi_mobile;
        View rootView = inflater.inflate(layoutId, container, false);
        
        netStatusText=(TextView) rootView.findViewById(R.id.net_status);
        netTypeText=(TextView) rootView.findViewById(R.id.net_type);
        netIcon=(ImageView) rootView.findViewById(R.id.net_iv);
        progressBar = (ProgressBar)rootView.findViewById(R.id.main_progress);
        checkNetworkButton = (Button) rootView.findViewById(R.id.check_network_btn);
        openSettingsButton = (Button) rootView.findViewById(R.id.open_network_btn);
        updateNetworkStatus();
        checkNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    netStatusText.setVisibility(View.INVISIBLE);
                    netTypeText.setVisibility(View.INVISIBLE);
                    netIcon.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // A Handler built with no looper uses the calling thread's looper, here the
                    // main thread that runs the click, so the delayed refresh touches the views on
                    // that same thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                refreshStatus(NetworkStatusFragment.this);
                                netStatusText.setVisibility(View.VISIBLE);
                                netTypeText.setVisibility(View.VISIBLE);
                                netIcon.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }, 2000);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        openSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // onResume only calls super, so coming back from the settings screen does not
                    // refresh the status; the check button does that.
                    startActivityForResult(intent,0);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        return rootView;
    }

}
