/*
 * Listens to system broadcasts, logging Wi-Fi state changes and, for connectivity changes, logging
 * connects and disconnects. When a mobile or Wi-Fi network becomes connected and available, it
 * passes the network type to an optional listener set through setListener. Disconnections and
 * other network types are only logged.
 */
package com.obnofen.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetWorkChangReceiver extends BroadcastReceiver {
    private NetworkChangeListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // The 0 is the fallback used when the broadcast carries no Wi-Fi state extra.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.e("TAG", "wifiState:" + wifiState);
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                    // These literals equal ConnectivityManager.TYPE_WIFI (1) and TYPE_MOBILE (0),
                    // so only these two network types reach the listener.
                    if (networkInfo.getType() == 1 || networkInfo.getType() == 0) {
                        Log.i("TAG", describeNetworkType(networkInfo.getType()) + "连上");
                        // Without a prior setListener call, connections are only logged.
                        if(listener!=null){
                            listener.onNetworkConnected(networkInfo.getType());
                        }
                    }
                } else {
                    // Reached for any state other than connected-and-available.
                    Log.i("TAG", describeNetworkType(networkInfo.getType()) + "断开");
                }
            }
        }
    }

    /**
     * Any other type gives an empty prefix, so the log shows only the suffix.
     */
    private String describeNetworkType(int type) {
        if (type == ConnectivityManager.TYPE_MOBILE) {
            return "3G网络数据";
        }

        if (type == ConnectivityManager.TYPE_WIFI) {
            return "WIFI网络";
        }
        return "";
    }

    public interface NetworkChangeListener {
        public void onNetworkConnected(int type);
    }

    public void setListener(NetworkChangeListener listener) {
        this.listener = listener;

    }

}
