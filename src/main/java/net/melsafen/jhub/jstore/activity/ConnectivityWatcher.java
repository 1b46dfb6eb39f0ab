/*
 * Wraps a BroadcastReceiver for connectivity changes. register records the time and registers the
 * receiver on the given activity, and unregister removes it. A broadcast calls
 * listener.startPayment only if the app holds ACCESS_NETWORK_STATE, an active network is
 * connected, and more than 1500 ms have passed since registration.
 */
package net.melsafen.jhub.jstore.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.melsafen.jhub.CharkhoneSdkApp;

/**
 * Notifies the listener when the network is connected again while registered.
 */
public final class ConnectivityWatcher {

    /**
     * Lets the receiver ignore the sticky connectivity broadcast that arrives at registration.
     */
    long lastRegisteredAt;
    PaymentCallback listener;

    public ConnectivityWatcher(PaymentCallback listener) {
        this.listener = listener;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                if (CharkhoneSdkApp
                        .hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
                    try {
                        ConnectivityManager cm = (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        // A null active network counts as disconnected.
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        boolean isConnected = activeNetwork != null
                                && activeNetwork.isConnected();
                        // Example: registered at t, a broadcast at t+1000 ms is ignored, while one
                        // at t+2000 ms triggers a payment. Math.abs keeps the check working if the
                        // clock moves backwards.
                        if (isConnected
                                && Math.abs(System.currentTimeMillis()
                                - lastRegisteredAt) > 1500) {
                            if (listener != null) {
                                listener.startPayment();
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    };

    public final void register(Activity context) {
        try {
            // Taken before registering, so the immediate sticky broadcast falls inside the 1500 ms
            // window.
            lastRegisteredAt = System.currentTimeMillis();
            context.registerReceiver(receiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void unregister(Activity context) {
        try {
            // Errors such as unregistering a receiver that is not registered are only printed.
            context.unregisterReceiver(receiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
