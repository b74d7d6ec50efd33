/*
 * Static connectivity check that returns true when the active network, or else the Wi-Fi network,
 * or else the mobile network is connected or connecting. The checks run in that order and stop at
 * the first match. A null entry for any of them counts as not connected, and false comes back only
 * when all three fail.
 */
package com.quadara.quadara;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetwork {
    private static NetworkInfo info;
    private static NetworkInfo wifi;
    private static NetworkInfo mobile;
    private static ConnectivityManager cm;

    public static boolean isNetworkAvailable(Context context) {


        cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        info = cm.getActiveNetworkInfo();
        wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (info != null && info.isConnectedOrConnecting()) {
            return true;
        } else {
            if (wifi != null && wifi.isConnectedOrConnecting()) {
                return true;
            } else {
                if (mobile != null && mobile.isConnectedOrConnecting()) {
                    return true;
                } else return false;
            }
        }
    }

}
