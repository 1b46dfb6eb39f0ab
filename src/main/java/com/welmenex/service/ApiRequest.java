/*
 * Sends one request to a fixed endpoint chosen by request code and turns the reply into a
 * callback. fetch starts the base task's loading state and hands this object to ApiClient as both
 * the success and the error listener. Whichever of onResponse or onErrorResponse runs then stops
 * loading and routes the outcome to ApiCallback. A reply counts as success only when it parses as
 * a JSON object whose "status" is true; a null body, bad JSON or a missing status all end in
 * onFailure. Connection errors go to handleError first, and the base class's own handling runs
 * only when the callback declines them.
 */
package com.welmenex.service;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welmenex.irib.network.ApiClient;
import com.welmenex.irib.network.BaseNetworkTask;
import com.welmenex.services.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends BaseNetworkTask implements Response.ErrorListener, Response.Listener {
    private static final String TAG = "a";
    /**
     * Position matters: requestType indexes this array, so 0 is message/get, 1
     * message/message-open, 2 message/link-open, 4 result/survey and 5 result/competition.
     */
    private static final String[] ENDPOINTS =
            {"message/get", "message/message-open",
                    "message/link-open", "userfav",
                    "result/survey", "result/competition",
                    "application/latest", "voucher/check"};

    private ApiCallback callback;

    /**
     * Creates a new ApiRequest instance by given parameters
     *
     * @param context    context to use
     * @param parameters map of parameters
     * @param reqCode    request code
     */
    public ApiRequest(Context context, Map<String, String> parameters, int reqCode, ApiCallback callback) {
        super(context, parameters, reqCode, true);
        this.callback = callback;
    }

    public ApiRequest(Context context, Map<String, String> parameters, int reqCode, ApiCallback callback, byte fetchFlag) {
        super(context, parameters, reqCode, false);
        this.callback = callback;
    }

    @Override
    public final String getProgressMessage() {
        return contextRef.get().getString(R.string.toast_please_wait);
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        stopLoading();

        if (error instanceof NoConnectionError)
            onConnectionError();
        else
            onRequestFailed();
    }

    @Override
    public final void onResponse(Object response) {
        stopLoading();

        try {
            if (response == null) {
                onRequestFailed();
                return;
            }

            JSONObject object = new JSONObject((String) response);
            String responseMessage;

            // A non-empty "msg" is shown as a short toast before status is read, unless the base
            // task has suppressMessages set, so failures can show a message too.
            if (!suppressMessages && object.has("msg")) {
                responseMessage = object.getString("msg");

                if (!responseMessage.isEmpty())
                    Toast.makeText(contextRef.get(), responseMessage, Toast.LENGTH_SHORT).show();
            }

            // getBoolean throws JSONException when "status" is absent or not boolean-like, which
            // lands in onRequestFailed below.
            if (object.getBoolean("status"))
                callback.onSuccess();

            else
                callback.onFailure();

        } catch (JSONException e) {
            // An unparseable body ends in onFailure through onRequestFailed.
            e.printStackTrace();
            onRequestFailed();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Base method to fetch from the server
     *
     * @param taskName name of task to cancel later
     */
    public final void fetch(String taskName) {
        startLoading();
        String url = String.format("http://service.example/api/%s", ENDPOINTS[requestType]);
        // This object is passed as both listeners, and whichever of onResponse or onErrorResponse
        // runs stops the loading started above.
        ApiClient.getInstance(contextRef.get()).request(url, params, taskName, true, url, 0, this, this);
    }

    @Override
    protected final void onRequestFailed() {
        // The callback hears of the failure before the base class's own failure handling runs.
        callback.onFailure();
        super.onRequestFailed();
    }

    @Override
    protected final void onConnectionError() {
        // A true return from handleError means the callback dealt with the error, and the base
        // class's connection-error handling is skipped.
        if (!callback.handleError(requestType))
            super.onConnectionError();
    }

    /**
     * Callers learn the outcome through onSuccess, onFailure or, for connection errors,
     * handleError; the boolean returned by onFailure is not read here.
     */
    public interface ApiCallback {

        boolean handleError(int requestCode);

        void onSuccess();

        boolean onFailure();

    }

}
