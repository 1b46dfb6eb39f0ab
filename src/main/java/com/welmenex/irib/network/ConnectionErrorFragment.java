/*
 * Shows a connection-error screen with a retry button and, only when noInternet is set, shortcuts
 * to the Wi-Fi and wireless settings screens. ConnectionErrorDialogs sets retryListener and
 * noInternet before committing the fragment. The retry button forwards to the listener until
 * onDestroy or a dismiss clears it.
 */
package com.welmenex.irib.network;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;

import ir.yrajabi.BetterFragment;

public final class ConnectionErrorFragment extends BetterFragment implements View.OnClickListener {

    RetryListener retryListener;
    boolean noInternet;

    View wifiSettingsButton;
    View dataSettingsButton;
    View retryButton;

    @Override
    public final void onClick(View target) {
        switch (target.getId()) {
            case R.id.connection_error_wifi_settings_btn:
                // Exceptions from starting the settings activity, such as no activity handling the
                // intent, are swallowed.
                try {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } catch (Exception ignore) {
                }
                break;
            case R.id.connection_error_data_settings_btn:
                try {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } catch (Exception ignore) {
                }
                break;
            case R.id.connection_error_retry_btn:
                // Null once the fragment is dismissed or destroyed, so retry then does nothing.
                if (retryListener != null)
                    retryListener.onRetry();
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_connection_error, container, false);
        wifiSettingsButton = rootView.findViewById(R.id.connection_error_wifi_settings_btn);
        wifiSettingsButton.setOnClickListener(this);
        dataSettingsButton = rootView.findViewById(R.id.connection_error_data_settings_btn);
        dataSettingsButton.setOnClickListener(this);
        retryButton = rootView.findViewById(R.id.connection_error_retry_btn);
        retryButton.setOnClickListener(this);
        // Without noInternet the settings shortcuts are hidden, leaving only retry.
        if (!noInternet) {
            wifiSettingsButton.setVisibility(View.GONE);
            dataSettingsButton.setVisibility(View.GONE);
        }
        // The description matches the mode: the no-internet text or the generic null-response
        // text.
        AppUtils.setTextOrHideById(rootView, R.id.connection_error_desc, noInternet ?
                getString(R.string.connection_error_no_internet) :
                getString(R.string.network_null_response));
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops the reference so the listener is not held past the fragment's lifetime.
        retryListener = null;
    }
}
