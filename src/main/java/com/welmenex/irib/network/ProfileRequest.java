/*
 * Runs one profile API call, with requestType selecting both the endpoint in endpoints and the
 * progress-dialog text in messageIds, so the two arrays stay index-aligned over types 0 through 7.
 * fetch always passes useCache false, so any cached reply is dropped and the call goes to the
 * network. Replies are parsed as JSON and reported to the ProfileCallback, which can take over
 * failures before the base toasts run.
 */
package com.welmenex.irib.network;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welmenex.irib.R;
import com.welmenex.irib.profile.ProfileUtils;

import ir.yrajabi.BetterActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileRequest extends BaseNetworkTask implements Response.ErrorListener, Response.Listener {

    private static final String TAG = "ProfileRequest";
    private static final String[] endpoints =
            {"register", "login", "getprofile", "changepass", "forgotpass",
                    "editprofile", "logout", "login2"};
    private static final int[] messageIds =
            {R.string.profile_dialog_registering, R.string.profile_dialog_logging_in,
                    R.string.profile_dialog_getting_profile, R.string.toast_please_wait,
                    R.string.toast_please_wait, R.string.toast_please_wait,
                    R.string.profile_dialog_logging_out, R.string.profile_dialog_logging_in};

    private ProfileCallback callback;

    public ProfileRequest(Context context, Map<String, String> params, ProfileCallback callback) {
        // Leads to type 7, login2, with no dialog and suppressMessages set, so neither the msg
        // toast nor the base toasts appear.
        super(context, params);
        this.callback = callback;
    }

    public ProfileRequest(Context context, Map<String, String> params, int requestType,
                          ProfileCallback callback) {
        // Shows a dialog the user can't cancel, with text from messageIds[requestType].
        super(context, params, requestType, true);
        this.callback = callback;
    }

    @Override
    public final String getProgressMessage() {
        return contextRef.get().getString(messageIds[requestType]);
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        stopLoading();
        if (volleyError instanceof NoConnectionError)
            onConnectionError();
        else
            onRequestFailed();
    }

    @Override
    public final void onResponse(Object object) {
        stopLoading();
        try {
            if (object == null) {
                onRequestFailed();
                return;
            }
            JSONObject response = new JSONObject((String) object);

            // Unlike MarketRequest, an empty msg is still shown.
            if (!suppressMessages && response.has("msg")) {
                String message = response.getString("msg");
                BetterActivity.showToastMessage(contextRef.get(), message, Toast.LENGTH_LONG,
                        BetterActivity.ToastStyle.INFO);
            }

            if (response.getBoolean("status")) {
                callback.onSuccess(requestType, response);
            } else {
                // optBoolean treats a missing needlogin as false; when it is true, logout and
                // onNeedLogin run before handleFailure.
                if (response.optBoolean("needlogin")) {
                    ProfileUtils.logout(contextRef.get());
                    callback.onNeedLogin(requestType);
                }
                // Called on every false status; its return value is ignored here, so no base toast
                // follows.
                callback.handleFailure(requestType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing status or a malformed body lands here.
            onRequestFailed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void fetch(String tag) {
        startLoading();
        ApiClient.getInstance(contextRef.get()).requestApi(endpoints[requestType], params,
                tag, false, 0, this, this);
    }

    @Override
    protected final void onRequestFailed() {
        if (!callback.handleFailure(requestType))
            super.onRequestFailed();
    }

    @Override
    protected final void onConnectionError() {
        // Unlike handleFailure, this callback gets no request type.
        if (!callback.handleConnectionError())
            super.onConnectionError();
    }

    public interface ProfileCallback {
        void onSuccess(int type, JSONObject response);

        boolean handleFailure(int type);

        void onNeedLogin(int type);

        boolean handleConnectionError();
    }
}
