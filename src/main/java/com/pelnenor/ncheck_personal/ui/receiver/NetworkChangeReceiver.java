package com.pelnenor.ncheck_personal.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnenor.ncheck_personal.ui.util.NetworkUtil;

/**
 * Receives CONNECTIVITY_CHANGE, registered by BiometricApplication, and tells the current
 * listener whether a network is connected. Changes with no listener set are dropped.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkChangeListener {
        void networkConnectivityChanged(boolean isConnected);
    }

    private static NetworkChangeListener networkChangeListener;

    public static void setNetworkChangeListener(NetworkChangeListener listener) {
        networkChangeListener = listener;
    }

    /**
     * Clears the listener only when it is the given one, so a listener set later stays.
     */
    public static void removeListener(NetworkChangeListener listener) {
        if (networkChangeListener == listener) {
            networkChangeListener = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (networkChangeListener != null) {
            networkChangeListener.networkConnectivityChanged(NetworkUtil.IsNetworkFound(context));
        }
    }
}
