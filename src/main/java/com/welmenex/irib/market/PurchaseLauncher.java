package com.welmenex.irib.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmenex.irib.network.MarketRequest;
import com.welmenex.irib.profile.ProfileUtils;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opens the purchase screen and tells the market API what the billing service reports as owned.
 */
public final class PurchaseLauncher {

    /**
     * Static helpers only.
     */
    private PurchaseLauncher() {
    }

    /** Opens PurchaseActivity for the provider, for result 100 (as the profile's credit button). */
    public static void launch(Activity activity, int providerId, int purchaseType) {
        Intent intent = new Intent(activity, PurchaseActivity.class);
        intent.putExtra("providerId", providerId);
        intent.putExtra("purchaseType", purchaseType);
        // Request code 100; the caller's onActivityResult gets RESULT_OK only after a verified
        // purchase.
        activity.startActivityForResult(intent, 100);
    }

    /** Sends the owned SKUs to the market API (getsubscriptions), silently. */
    public static void updatePurchases(Context context, ArrayList<String> ownedSkus) {
        Map<String, String> params = new HashMap<>();
        // The SKUs go as one JSON array string, for example ["a","b"]; an empty list sends "[]".
        params.put("skus", new JSONArray(ownedSkus).toString());
        // Request type 26; the answer is ignored, only the report matters.
        new MarketRequest(context, ProfileUtils.addAuthParams(context, params), 26,
                new MarketRequest.MarketCallback() {
                    @Override
                    public void onMarketNetworkRequestSuccess(int type, JSONObject response) {
                    }

                    @Override
                    public boolean onMarketNetworkRequestFail(int type, boolean messageSent) {
                        return true;
                    }

                    @Override
                    public boolean onMarketNetworkRequestConnectionError(int type) {
                        return true;
                    }
                }, false).fetch(BetterActivity.TAG, false, 0);
    }
}
