package com.weldemex.eslive.athena.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Listens for connectivity changes and tells the listener when the active network is a connected
 * mobile one. Other changes, such as wifi or no network, are ignored.
 */
public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {

    private MobileConnectListener mListener;

    public NetworkChangeBroadcastReceiver(MobileConnectListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions sent to this receiver are dropped.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        // Null when there is no active network.
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Fires on every connectivity change that leaves mobile connected, so the listener can be
        // called again and again.
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
                && mListener != null) {
            mListener.invokeMobileNetwork();
        }
    }

    public interface MobileConnectListener {
        void invokeMobileNetwork();
    }
}
