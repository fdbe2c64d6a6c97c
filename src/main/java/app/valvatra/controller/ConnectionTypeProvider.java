/*
 * Classifies the active network in three steps. A missing manager, no active network or a network
 * that is not connected gives "". Wi-Fi and Ethernet are checked next, and every other connected
 * type, VPN or Bluetooth included, reports "mobile".
 */
package app.valvatra.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Type of the active network: "wifi", "eth", "mobile", or "" when no network is active.
 */
public class ConnectionTypeProvider {

    public static String getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "eth";
        }
        return "mobile";
    }
}
