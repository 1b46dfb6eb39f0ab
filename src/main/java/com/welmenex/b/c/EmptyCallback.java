package com.welmenex.b.c;

import com.welmenex.b.ApiTask;

import org.json.JSONObject;

/**
 * A callback for calls whose answer nobody needs (the installation report).
 */
public final class EmptyCallback implements ApiTask.Callback {
    public static EmptyCallback instance;

    /**
     * Both methods ignore their arguments, so every instance behaves the same.
     */
    @Override
    public void onSuccess(int code, JSONObject response) {
    }

    @Override
    public void onFailure(int code) {
    }
}
