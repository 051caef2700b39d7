/*
 * Each check asks ConnectivityManager for the active network. A missing manager or no active
 * network counts as not connected.
 */
package com.kk.yingyu100k.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The state of the active network connection. */
public class NetworkUtils {

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result here makes every public check below report offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Connected at all. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** Connected over mobile data. */
    @SuppressWarnings("deprecation")
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A connected Wi-Fi network gives false here, so this is true only for mobile data.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** The ConnectivityManager.TYPE_* of the connection, -1 when not connected. */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Example: a Wi-Fi connection gives ConnectivityManager.TYPE_WIFI (1), and no connection
        // gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
