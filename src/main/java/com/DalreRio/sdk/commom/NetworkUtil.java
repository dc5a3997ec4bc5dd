/*
 * Names the active network by asking ConnectivityManager for the current network info.
 */
package com.DalreRio.sdk.commom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Current network kind: "wifi", "mobile", "other" or "none". */
public class NetworkUtil {
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network and a network still connecting both count as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected type other than wifi or mobile, such as ethernet, gives "other".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }
}
