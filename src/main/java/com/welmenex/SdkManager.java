/*
 * Keeps SDK registration values in static fields and sends two requests through ApiTask. register
 * stores the app key and push id with a fixed service id and version code, then sends an
 * installation request with request code 0 and a shared EmptyCallback; checkForUpdates builds an
 * UpdateChecker from the stored key and version code and sends an update_checker request with code
 * 1.
 */
package com.welmenex;

import android.content.Context;

import com.welmenex.account.BaseUtils;
import com.welmenex.b.ApiTask;
import com.welmenex.b.c.EmptyCallback;
import com.welmenex.b.a.UpdateChecker;
import com.welmenex.b.a.UpdateListener;

import java.util.HashMap;
import java.util.Map;

public class SdkManager{

    private static volatile SdkManager instance = null;

    private static String appKey;
    private static int serviceId;
    private static String pusheId;
    private static int appVersionCode;

    private SdkManager(){}

    public static SdkManager getInstance(){
        if(instance == null){
            synchronized (SdkManager.class){
                if(instance == null){
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    public static void checkForUpdates(Context context, UpdateListener updateListener){
        // Before register has run, appKey is still null and appVersionCode is 0 here.
        UpdateChecker updateChecker = new UpdateChecker(context, appKey, appVersionCode);
        updateChecker.listener = updateListener;
        updateChecker.silent = false;
        Map<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(updateChecker.versionCode));
        params.put("app_key", updateChecker.appKey);
        new ApiTask(updateChecker.context, params, 1, updateChecker).request("update_checker");
    }

    public static void register(Context context, String appKey, String pusheId){
        SdkManager.appKey = appKey;
        SdkManager.serviceId = 21;
        SdkManager.appVersionCode = 804;
        SdkManager.pusheId = pusheId;

        // The shared callback is created on the first register and reused afterwards.
        if (EmptyCallback.instance == null) {
            EmptyCallback.instance = new EmptyCallback();
        }
        EmptyCallback callback = EmptyCallback.instance;
        Map<String, String> params = new HashMap<>();
        params.put("service_id", "21");
        // user_id comes from the stored user, which is "0" when nobody is logged in.
        params.put("user_id", BaseUtils.getUserId(context));
        params.put("pushe_id", pusheId);
        new ApiTask(context, params, 0, callback).request("installation");
    }

    public static int getAppVersionCode(){
        return appVersionCode;
    }
}
