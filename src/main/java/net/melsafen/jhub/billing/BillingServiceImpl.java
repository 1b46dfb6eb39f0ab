/*
 * Implements the in-app billing AIDL stub for callers whose supplied package name equals this
 * app's own package. A mismatch gives 3 from the int methods and null from the Bundle methods.
 * Every method also requires an apiVersion of at least 3. getSkuDetails, getPurchases and
 * consumePurchase each run their ApiClient request on a new single-thread executor and block on
 * Future.get. Server error codes are mapped the same way in each: 500 becomes 6, any other
 * non-zero code is reduced by 250, and an exception becomes 6. getBuyIntent makes no request and
 * only wraps a facade-activity Intent in a one-shot PendingIntent.
 */
package net.melsafen.jhub.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.melsafen.jhub.CharkhoneSdkApp;
import net.melsafen.jhub.api.ApiClient;
import net.melsafen.jhub.json.SonPurchaseList;
import net.melsafen.jhub.json.SonSkuDetails;
import net.melsafen.jhub.json.SonSuccess;
import net.melsafen.jhub.util.AccountUtil;

public final class BillingServiceImpl extends IInAppBillingService.Stub {

    /**
     * Used only as the Context that creates the PendingIntent in getBuyIntent.
     */
    private InAppBillingService2 service;

    public BillingServiceImpl(InAppBillingService2 inAppBillingService) {
        service = inAppBillingService;
    }

    /**
     * Compares the package name passed in the call's arguments with the package of the
     * CharkhoneSdkApp instance, so a null argument never matches.
     */
    private static boolean isCallerPackage(String packageName) {
        return CharkhoneSdkApp.getInstance().getPackageName().equals(packageName);
    }

    @Override
    public int isBillingSupported(int apiVersion, final String packageName,
                                  String type) throws RemoteException {
        // A foreign package gets the same 3 as an unsupported version.
        if (!isCallerPackage(packageName)) {
            return 3;
        }
        // The type argument is ignored: apiVersion 3 or 7 gives 0, while 2 gives 3.
        if (apiVersion >= 3) {
            return 0;
        } else {
            return 3;
        }
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, final String packageName, final String type,
                                final Bundle skuBundle) throws RemoteException {
        // Callers must expect null here, not a Bundle with a response code.
        if (!isCallerPackage(packageName)) {
            return null;
        }

        // Any non-zero result from the version check is reported as 3.
        int response = isBillingSupported(apiVersion, packageName, type);
        if (response != 0) {
            response = 3;
            Bundle out = new Bundle();
            out.putInt("RESPONSE_CODE", response);
            return out;
        }

        // A missing query bundle gives 5 before any network work starts.
        if (skuBundle == null) {
            response = 5;
            Bundle out = new Bundle();
            out.putInt("RESPONSE_CODE", response);
            return out;
        }

        // Filled on the worker thread and handed back through the Future.
        final Bundle out = new Bundle();

        // The calling binder thread waits on future.get, so the method still returns
        // synchronously.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Callable<Bundle> callable = new Callable<Bundle>() {
            @Override
            public Bundle call() throws Exception {
                // If ITEM_ID_LIST is missing, an empty list is sent, which Gson serializes as an
                // empty JSON array.
                ArrayList<String> itemIdList = skuBundle.getStringArrayList("ITEM_ID_LIST");
                if (itemIdList == null) {
                    itemIdList = new ArrayList<>();
                }
                Gson gson = new Gson();
                // The item ids go to the server as one JSON array string, for example two ids
                // become a two-element array.
                SonSkuDetails skuDetails = ApiClient.getInstance()
                        .getSkuDetails(gson.toJson(itemIdList), type, packageName);

                // A null error code counts as success, the same as 0.
                if (skuDetails.getErrorCode() != null
                        && skuDetails.getErrorCode() != 0) {
                    new StringBuilder("IInAppBillingServiceImp2#query skuDetails returned error code ")
                            .append(skuDetails.getErrorCode());
                    // Example: server code 254 becomes response 4, while 500 becomes 6.
                    if (skuDetails.getErrorCode() != 500) {
                        out.putInt("RESPONSE_CODE", skuDetails.getErrorCode() - 250);
                    } else {
                        out.putInt("RESPONSE_CODE", 6);
                    }
                } else {
                    try {
                        // The cast requires getSkus to return an ArrayList. If this block throws,
                        // the catch falls through to response 6 below.
                        out.putStringArrayList("DETAILS_LIST", (ArrayList<String>) skuDetails.getSkus());
                        out.putInt("RESPONSE_CODE", 0);
                        return out;
                    } catch (Throwable e) {
                    }
                    out.putInt("RESPONSE_CODE", 6);
                }

                return out;
            }
        };

        Future<Bundle> future = executor.submit(callable);
        try {
            // An ExecutionException or an interruption while waiting becomes response 6.
            return future.get();
        } catch (Throwable e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 6);
            return bundle;
        }
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) throws RemoteException {
        if (!isCallerPackage(packageName)) {
            return null;
        }
        int response = isBillingSupported(apiVersion, packageName, type);
        if (response != 0) {
            response = 3;
            Bundle out = new Bundle();
            out.putInt("RESPONSE_CODE", response);
            return out;
        }

        // A null sku or type gives 5.
        if (sku == null || packageName == null || type == null) {
            response = 5;
            Bundle out = new Bundle();
            out.putInt("RESPONSE_CODE", response);
            return out;
        }

        // The action names the facade activity, and setPackage keeps resolution inside the calling
        // package. The extras carry every purchase parameter to it.
        Intent dummyIntent = new Intent("net.melsafen.jhub.inappsdk.jstore.activity.InAppFacadeActivity");
        dummyIntent.setPackage(packageName);
        dummyIntent.putExtra("sku", sku);
        dummyIntent.putExtra("developerPayload", developerPayload);
        dummyIntent.putExtra("type", type);
        dummyIntent.putExtra("packageName", packageName);

        // A time-seeded random request code keeps each PendingIntent distinct. PendingIntent
        // matching ignores extras, so reusing one request code could hand back an earlier intent's
        // sku. FLAG_ONE_SHOT allows a single send, and FLAG_IMMUTABLE stops the receiver from
        // filling in fields.
        Random r = new Random(System.currentTimeMillis());
        int uid = r.nextInt();
        PendingIntent pendingIntent = PendingIntent.getActivity(service, uid, dummyIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Bundle out = new Bundle();
        out.putParcelable("BUY_INTENT", pendingIntent);
        out.putInt("RESPONSE_CODE", 0);
        return out;
    }

    @Override
    public Bundle getPurchases(final int apiVersion, final String packageName, final String type, final String continuationToken) throws RemoteException {

        if (!isCallerPackage(packageName)) {
            return null;
        }

        // The same version gate as getSkuDetails, with 3 for any failure.
        int response = isBillingSupported(apiVersion, packageName, type);
        if (response != 0) {
            response = 3;
            Bundle out = new Bundle();
            out.putInt("RESPONSE_CODE", response);
            return out;
        }

        ExecutorService executor = Executors.newFixedThreadPool(1);
        Callable<Bundle> callable = new Callable<Bundle>() {
            @Override
            public Bundle call() throws Exception {
                try {

                    Bundle bundle = new Bundle();
                    // With no auth token the call ends with 6 and no network request is made.
                    String accessToken = AccountUtil.getAuthToken();
                    if (accessToken == null) {
                        bundle.putInt("RESPONSE_CODE", 6);
                        return bundle;
                    }
                    // The continuation token is passed through unchanged for paging.
                    SonPurchaseList purchaseList = ApiClient.getInstance()
                            .getPurchases(accessToken, type, packageName, continuationToken);

                    if (purchaseList.getErrorCode() != null
                            && purchaseList.getErrorCode() != 0) {

                        // Example: 253 becomes 3; 500 falls to the 6 below.
                        if (purchaseList.getErrorCode() != 500) {
                            bundle.putInt("RESPONSE_CODE", purchaseList.getErrorCode() - 250);
                            return bundle;
                        }

                        bundle.putInt("RESPONSE_CODE", 6);
                        return bundle;
                    }

                    try {
                        // Three parallel lists go back under the standard keys. A failed cast
                        // skips to response 6.
                        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", (ArrayList<String>) purchaseList.getSkus());
                        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", (ArrayList<String>) purchaseList.getPurchases());
                        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", (ArrayList<String>) purchaseList.getSignatures());
                        bundle.putInt("RESPONSE_CODE", 0);
                        return bundle;
                    } catch (Exception e) {
                    }

                    bundle.putInt("RESPONSE_CODE", 6);
                    return bundle;

                } catch (Exception e) {
                }

                // Reached only when an exception escaped the outer try above.
                Bundle out = new Bundle();
                out.putInt("RESPONSE_CODE", 6);
                return out;
            }
        };

        Future<Bundle> future = executor.submit(callable);
        try {
            return future.get();
        } catch (Throwable e) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 6);
            return bundle;
        }
    }

    @Override
    public int consumePurchase(int apiVersion, final String packageName, final String purchaseToken) throws RemoteException {
        if (!isCallerPackage(packageName)) {
            return 3;
        }

        // The type is passed as null because the version check does not use it.
        int response = isBillingSupported(apiVersion, packageName, null);
        if (response != 0) {
            return 3;
        }

        ExecutorService executor = Executors.newFixedThreadPool(1);
        // The result is carried as a Bundle and only its RESPONSE_CODE is unpacked below.
        Callable<Bundle> callable = new Callable<Bundle>() {
            @Override
            public Bundle call() throws Exception {
                try {
                    String accessToken = AccountUtil.getAuthToken();
                    if (accessToken == null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("RESPONSE_CODE", 6);
                        return bundle;
                    }

                    Bundle bundle = new Bundle();
                    SonSuccess result = ApiClient.getInstance()
                            .consumePurchase(accessToken, purchaseToken, packageName);
                    if (result.getErrorCode() != null && result.getErrorCode() != 0) {
                        // 500 maps to 6. Any other error is reduced by 250, so 258 gives 8.
                        if (result.getErrorCode() == 500) {
                            bundle.putInt("RESPONSE_CODE", 6);
                            return bundle;
                        }
                        bundle.putInt("RESPONSE_CODE", result.getErrorCode() - 250);
                        return bundle;
                    }
                    bundle.putInt("RESPONSE_CODE", 0);
                    return bundle;
                } catch (Throwable e) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", 6);
                    return bundle;
                }
            }
        };

        Future<Bundle> future = executor.submit(callable);
        try {
            Bundle bundle = future.get();
            // A successful consume returns 0.
            return bundle.getInt("RESPONSE_CODE");
        } catch (Throwable e) {
            // A failure while waiting on the Future gives 6 instead of throwing to the binder
            // caller.
            return 6;
        }
    }
}
