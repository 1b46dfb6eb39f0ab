/*
 * Sends API calls through one shared request queue, which is built when the single instance is
 * constructed. requestApi maps an endpoint name to its .json URL, adds fixed fields to the
 * parameters, derives a cache key and hands everything to CachedRequestQueue.request.
 */
package com.welmenex.irib.network;

import android.content.Context;

import com.android.volley.Response;
import com.welmenex.irib.App;

import ir.yrajabi.AppConfig;

import java.util.Map;

public final class ApiClient extends CachedRequestQueue {

    private static ApiClient instance = null;

    private ApiClient(Context c) {
        super(c, true);
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public final void requestApi(String target, Map<String, String> requestParams,
                                 String tag, boolean useCache, int cacheTime,
                                 Response.Listener<String> callback, Response.ErrorListener errorListener) {
        String paramsText = "";
        String url = String.format("https://media-api.example/api/%s.json", target);
        // Writes into the caller's map, so these fields are also POSTed.
        requestParams.put("versioncode", String.valueOf(App.getVersionCode()));
        requestParams.put("flavor", "studio");
        if (AppConfig.exportable)
            requestParams.put("exportable", "1");
        requestParams.put("provider", "83659");
        for (Map.Entry<String, String> entry : requestParams.entrySet()) {
            // Pairs are joined without separators, in the map's iteration order.
            paramsText += entry.getKey() + "=" + entry.getValue();
        }
        String cacheKey = url + paramsText;
        // useCache arrives as forceNetwork, so false removes any cached entry under cacheKey
        // first.
        super.request(url, requestParams, tag, useCache, cacheKey, cacheTime, callback, errorListener);
    }

}
