/*
 * Collects the device's hardware addresses as upper-case, colon-separated strings. It walks every
 * network interface first, and asks the Wi-Fi service only if that gives nothing. A failure in
 * either step is printed and swallowed, so the caller may get an empty array.
 */
package app.valvatra.controller;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device's MAC addresses ("AA:BB:CC:DD:EE:FF"): those of the network interfaces, then the
 * Wi-Fi one when no interface gives one.
 */
public class MacAddressProvider {

    public static String[] getMacAddresses(Context context) {
        List<String> macs = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] hw = ni.getHardwareAddress();
                // Only six-byte, non-loopback hardware addresses count; interfaces with no
                // address, or with an address of another length, are skipped.
                if (hw == null || hw.length != 6 || ni.isLoopback()) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : hw) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X pads each byte to two upper-case hex digits and treats it as unsigned,
                    // so 10 gives "0A" and -1 gives "FF".
                    sb.append(String.format("%02X", b));
                }
                // An all-zero address and repeats seen on several interfaces are dropped.
                if (!sb.toString().equals("00:00:00:00:00:00") && !macs.contains(sb.toString())) {
                    macs.add(sb.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (macs.isEmpty()) {
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm.getConnectionInfo();
                if (info != null && info.getMacAddress() != null) {
                    // Upper-cased so it matches the form built from the interfaces.
                    macs.add(info.getMacAddress().toUpperCase());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macs.toArray(new String[0]);
    }
}
