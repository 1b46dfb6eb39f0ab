/*
 * Sends one account API call and turns its reply into RequestCallback calls. request builds the
 * URL from ENDPOINTS by requestType and hands this object to ApiClient as both response and error
 * listener; onResponse parses the reply as JSON, shows any msg as a toast unless messages are
 * suppressed, and calls onSuccess when status is true or onFailure otherwise. Errors and
 * unparsable replies end in onFailure or onNetworkError through the overridden failure hooks,
 * which notify the listener before the base class.
 */
package com.welmenex.account;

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

public class AccountRequest extends BaseNetworkTask implements Response.ErrorListener, Response.Listener {

    private static final String TAG = "AccountRequest";
    /**
     * ENDPOINTS and waitMessageIds each hold nine entries indexed by requestType, so requestType
     * must lie in 0 to 8; for example, 7 selects requestotp.php.
     */
    private static final String[] ENDPOINTS = {
            "register.php", "login.php",
            "getprofile.php", "changepass.php",
            "forgotpass.php", "editprofile.php",
            "logout.php", "requestotp.php",
            "submitotp.php"};
    private static final int[] waitMessageIds = {
            R.string.toast_please_wait, R.string.toast_please_wait,
            R.string.toast_please_wait, R.string.toast_please_wait,
            R.string.toast_please_wait, R.string.toast_please_wait,
            R.string.toast_please_wait, R.string.toast_please_wait,
            R.string.toast_please_wait};

    private RequestCallback listener;

    public AccountRequest(Context context, Map<String, String> params,
                          int requestCode, RequestCallback listener){
        super(context, params, requestCode, false);
        this.listener = listener;
    }

    @Override
    public final String getProgressMessage(){
        return contextRef.get().getString(waitMessageIds[requestType]);
    }

    /**
     * A NoConnectionError is reported as a connectivity failure, and any other error as an empty response.
     * Both notify the listener through the overrides below.
     */
    @Override
    public final void onErrorResponse(VolleyError error){
        stopLoading();
        if (error instanceof NoConnectionError){
            onConnectionError();
        } else {
            onRequestFailed();
        }
    }

    @Override
    public final void onResponse(Object response) {
        // Loading stops before any callback, on the success and error paths alike.
        stopLoading();
        // A JSONException, including one from a missing status key, is reported as a failure; any
        // other exception, such as one thrown by the listener, is only printed.
        try {
            if (response == null) {
                onRequestFailed();
                return;
            }
            JSONObject json = new JSONObject((String) response);
            if (!suppressMessages && json.has("msg")){
                String msg = json.getString("msg");
                Toast.makeText(contextRef.get(), msg, Toast.LENGTH_LONG).show();
            }
            if (json.getBoolean("status")){
                listener.onSuccess(requestType, json);
            } else {
                // When needlogin is set the stored user is cleared before onFailure, so the
                // listener already sees a logged-out state; a missing key counts as false.
                if (json.optBoolean("needlogin")){
                    BaseUtils.logout(contextRef.get());
                }
                listener.onFailure(requestType);
            }
        } catch (JSONException e){
            e.printStackTrace();
            onRequestFailed();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void request(String tag){
        startLoading();
        String url = String.format("https://account.provider.example/api/%s", ENDPOINTS[requestType]);
        ApiClient.getInstance(contextRef.get()).request(url, params, tag, true, url, 0, this, this);
    }

    @Override
    protected final void onRequestFailed(){
        listener.onFailure(requestType);
        super.onRequestFailed();
    }

    @Override
    protected final void onConnectionError(){
        listener.onNetworkError();
        super.onConnectionError();
    }

    public interface RequestCallback {
        void onSuccess(int requestId, JSONObject data);
        boolean onFailure(int requestId);
        boolean onNetworkError();
    }
}
