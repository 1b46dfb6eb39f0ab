/*
 * Shows and removes the connection-error fragment, finding it again by the fixed tag
 * connErrorFragment; any exception in either step is printed and dropped.
 */
package com.welmenex.irib.network;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public final class ConnectionErrorDialogs {

    public static void dismissConnectionError(FragmentManager fragmentManager) {
        try {
            // With no fragment under the tag, the cast yields null and the next line throws, which
            // the catch absorbs, so a second dismiss only prints a stack trace.
            ConnectionErrorFragment errorFragment = (ConnectionErrorFragment)
                    fragmentManager.findFragmentByTag("connErrorFragment");
            // Cleared before removal so a late retry click cannot reach the caller's listener.
            errorFragment.retryListener = null;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(errorFragment);
            transaction.commit();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public static void showConnectionError(FragmentManager fragmentManager, RetryListener listener,
                                           int containerId, boolean noInternet) {
        try {
            // Shows nothing once the state has been saved.
            if (fragmentManager.isStateSaved())
                return;
            ConnectionErrorFragment errorFragment = new ConnectionErrorFragment();
            errorFragment.retryListener = listener;
            errorFragment.noInternet = noInternet;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace removes whatever fragment sits in the container, including an earlier error
            // fragment.
            transaction.replace(containerId, errorFragment, "connErrorFragment");
            transaction.commit();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

}
