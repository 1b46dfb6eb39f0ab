/*
 * Sends one request to the SDK's server and turns the reply into one callback carrying the same
 * code. request builds the URL from ENDPOINTS[code] and passes this task to ApiClient as both its
 * success and error listener. The answer therefore comes back through onResponse or
 * onErrorResponse, and each forwards it to the Callback.
 */
package com.welmenex.b;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welmenex.irib.network.ApiClient;

import java.util.Map;

import org.json.JSONObject;

/**
 * One call to the SDK's server: code 0 "installation", 1 "update_checker". The callback hears the
 * parsed answer when its "status" is true, and a failure otherwise.
 */
public final class ApiTask implements Response.Listener<String>, Response.ErrorListener {

    private static final String[] ENDPOINTS = {"installation", "update_checker"};

    public interface Callback {
        void onSuccess(int code, JSONObject response);

        void onFailure(int code);
    }

    private final Context context;
    private final Map<String, String> params;
    private final int code;
    private final Callback callback;

    public ApiTask(Context context, Map<String, String> params, int code, Callback callback) {
        this.context = context;
        this.params = params;
        this.code = code;
        this.callback = callback;
    }

    public void request(String tag) {
        // code indexes ENDPOINTS directly, so only 0 and 1 are valid; any other value throws
        // ArrayIndexOutOfBoundsException here, before anything is sent.
        String url = String.format("http://service.example/api/%s", ENDPOINTS[code]);
        ApiClient.getInstance(context).request(url, params, tag, false, url, 0, this, this);
    }

    @Override
    public void onResponse(String response) {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A body that is not JSON leaves json null and counts as a failure, as does JSON whose
        // status is missing or false, since optBoolean defaults to false.
        if (json != null && json.optBoolean("status"))
            callback.onSuccess(code, json);
        else
            callback.onFailure(code);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onFailure(code);
    }
}
