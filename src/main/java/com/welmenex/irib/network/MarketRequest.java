/*
 * Runs one market API call: requestType picks the endpoint name from endpoints, fetch starts the
 * progress UI and sends params through ApiClient, and this object receives the result as both
 * success and error listener. A JSON reply may show its msg and log the user out on needlogin,
 * then reports to the MarketCallback by its status flag. Failures and connection errors go to the
 * callback first; if it returns false, the base class shows its toast.
 */
package com.welmenex.irib.network;

import android.content.Context;
import android.view.View;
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

public class MarketRequest extends BaseNetworkTask implements Response.ErrorListener, Response.Listener {

    private static final String TAG = "MarketRequest";
    /**
     * Indexed by requestType, 0 through 40; several names repeat, so distinct types can share an
     * endpoint, as types 19 and 20 both call googlepay.
     */
    private static final String[] endpoints = {"getallcats", "getproducts", "getproduct",
            "gethome", "getproviders", "getprovider", "getintro", "getiptvchannels", "getgenres",
            "getpersons", "getperson", "sendpersonlike", "getpersonphotos", "getcomments",
            "getrates", "sendcomment", "sendcommentrate", "sendcommentreport",
            "getpaymentmethods", "googlepay", "googlepay", "bazaarpay", "bazaarpay",
            "jhubpay", "jhubpay", "getconductor", "getsubscriptions", "getusersubs",
            "sendproductfavorite/add", "sendproductfavorite/delete", "getiabproducts",
            "myketpay", "myketpay", "tcipay", "tcipay", "gettransactions",
            "iranappspay", "iranappspay", "giftpay", "getiribarchive", "getadbanner"};

    private MarketCallback callback;

    public MarketRequest(Context context, Map<String, String> params, MarketCallback callback,
                         View progressView) {
        // Type 10 indexes getperson, and progress shows on the given view rather than in a dialog.
        super(context, params, 10, progressView);
        this.callback = callback;
    }

    public MarketRequest(Context context, Map<String, String> params, int requestType,
                         MarketCallback callback, boolean showProgress) {
        super(context, params, requestType, showProgress);
        this.callback = callback;
    }

    @Override
    public final String getProgressMessage() {
        return contextRef.get().getString(R.string.toast_please_wait);
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        stopLoading();
        // A NoConnectionError takes the connection-error path; every other error counts as a failed
        // request.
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
            // A reply that is not a String throws ClassCastException, which the final catch only
            // prints.
            JSONObject response = new JSONObject((String) object);

            if (response.has("msg")) {
                String message = response.getString("msg");
                if (!message.isEmpty())
                    BetterActivity.showToastMessage(contextRef.get(), message, Toast.LENGTH_LONG,
                            BetterActivity.ToastStyle.INFO);
            }

            // The key's presence alone triggers logout, whatever its value, and processing
            // continues.
            if (response.has("needlogin"))
                ProfileUtils.logout(contextRef.get());

            // A missing status throws JSONException and ends in onRequestFailed.
            if (response.getBoolean("status")) {
                callback.onMarketNetworkRequestSuccess(requestType, response);
            } else {
                // messageSent is false here and true when called from onRequestFailed.
                callback.onMarketNetworkRequestFail(requestType, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onRequestFailed();
        } catch (Exception e) {
            // Other exceptions, including any thrown by the callback, are only printed; no
            // callback or toast follows.
            e.printStackTrace();
        }
    }

    public final void fetch(String tag, boolean useCache, int cacheTime) {
        startLoading();
        // ApiClient adds its fixed fields to params, so the same map carries them afterwards.
        ApiClient.getInstance(contextRef.get()).requestApi(endpoints[requestType], params,
                tag, useCache, cacheTime, this, this);
    }

    @Override
    protected final void onRequestFailed() {
        // A true return from the callback skips the base toast.
        if (!callback.onMarketNetworkRequestFail(requestType, true))
            super.onRequestFailed();
    }

    @Override
    protected final void onConnectionError() {
        if (!callback.onMarketNetworkRequestConnectionError(requestType))
            super.onConnectionError();
    }

    public interface MarketCallback {
        void onMarketNetworkRequestSuccess(int type, JSONObject response);

        boolean onMarketNetworkRequestFail(int type, boolean messageSent);

        boolean onMarketNetworkRequestConnectionError(int type);
    }
}
