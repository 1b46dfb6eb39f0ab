/*
 * Application class that, when the process starts, initialises logging, the crash catcher and the
 * store SDK, then registers with the SDK manager under a fixed key and the push library's id.
 */
package com.welmenex.irib;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's application.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        co.ronash.pushe.internal.log.Logger.init(this);
        co.ronash.pushe.internal.log.ExceptionCatcher.install(this);
        net.melsafen.jhub.CharkhoneSdkApp.init(this);
        com.welmenex.SdkManager.register(this, "irib-studio", co.ronash.pushe.Pushe.getPusheId(this));
    }

    public static int getVersionCode() {
        // A fixed value, not read from the package manager.
        return 804;
    }

    public static String getAppLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
