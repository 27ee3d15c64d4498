/*
 * Reports whether a network is connected, the value NetworkChangeReceiver hands to its listener on
 * each connectivity broadcast.
 */
package com.pelnenor.ncheck_personal.ui.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * True when the active network is connected.
     */
    public static boolean IsNetworkFound(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, and that counts as not
        // connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
