package com.welmenex.account;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.l;
import com.android.volley.o;
import com.android.volley.u;
import com.welmenex.c.ApiClient;
import com.welmenex.c.BaseRequestTask;
import com.welmenex.services.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * requestCode indexes both ENDPOINTS and waitMessageIds, so it must be 0..8 and the two arrays
 * must keep the same length and order.
 */
public class AccountRequest extends BaseRequestTask implements o.a_2, o.b {

    private static final String TAG = "a";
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
        return contextRef.get().getString(waitMessageIds[requestCode]);
    }

    /**
     * An l error is reported as a connectivity failure, and any other error as an empty response.
     * Both notify the listener through the overrides below.
     */
    @Override
    public final void a(u error){
        hideLoading();
        if (error instanceof l){
            showNoInternetError();
        } else {
            showNullResponseError();
        }
    }

    /**
     * A null response, a missing "status" or bad JSON all end in onFailure. A JSONException thrown
     * inside onSuccess also ends there. Other exceptions are only printed, so no callback fires.
     */
    @Override
    public final void a(Object response) {
        hideLoading();
        try {
            if (response == null) {
                showNullResponseError();
                return;
            }
            JSONObject json = new JSONObject((String) response);
            // The server's "msg" is shown as a toast unless the request is silent, whatever the
            // status.
            if (!silent && json.has("msg")){
                String msg = json.getString("msg");
                Toast.makeText(contextRef.get(), msg, Toast.LENGTH_LONG).show();
            }
            if (json.getBoolean("status")){
                listener.onSuccess(requestCode, json);
            } else {
                // Stored user data is cleared before onFailure when the server sets "needlogin".
                if (json.optBoolean("needlogin")){
                    BaseUtils.logout(contextRef.get());
                }
                listener.onFailure(requestCode);
            }
        } catch (JSONException e){
            e.printStackTrace();
            showNullResponseError();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The %s is filled with the endpoint for requestCode. This object serves as both the response
     * and the error listener, and each of those hides the loading indicator.
     */
    public final void request(String tag){
        showLoading();
        ApiClient.getInstance(contextRef.get()).sendRequest(
                "https://account.provider.example/api/%s",
                ENDPOINTS[requestCode],
                params,
                tag,
                this,
                this);
    }

    @Override
    protected final void showNullResponseError(){
        listener.onFailure(requestCode);
        super.showNullResponseError();
    }

    @Override
    protected final void showNoInternetError(){
        listener.onNetworkError();
        super.showNoInternetError();
    }

    public interface RequestCallback {
        void onSuccess(int requestId, JSONObject data);
        /**
         * The boolean results of onFailure and onNetworkError are ignored by AccountRequest.
         */
        boolean onFailure(int requestId);
        boolean onNetworkError();
    }
}
