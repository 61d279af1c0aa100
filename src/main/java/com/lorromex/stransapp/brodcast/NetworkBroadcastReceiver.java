/*
 * Holds at most one listener, and each connectivity broadcast passes it a fresh availability
 * check; with no listener set, broadcasts are dropped.
 */
package com.lorromex.stransapp.brodcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorromex.stransapp.activity.BaseActivity;

/**
 * Tells its listener whether a network is available each time connectivity changes.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    private NetworkLisenter networkLisenter;

    public void setNetworkLisenter(NetworkLisenter networkLisenter) {
        this.networkLisenter = networkLisenter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (networkLisenter != null) {
            // Availability is checked anew on each broadcast, not read from the intent's extras.
            networkLisenter.onNetwork(BaseActivity.isNetworkConnected(context));
        }
    }

    public interface NetworkLisenter {
        void onNetwork(boolean isNetwork);
    }
}
