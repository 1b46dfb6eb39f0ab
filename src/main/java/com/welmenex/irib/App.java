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
        net.melsafen.jhub.CharkhoneSdkApp.init(this);
    }

    public static int getVersionCode() {
        return 804;
    }

    public static String getAppLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
