/*
 * Runs a purchase in three stages against the market API and a billing service. First it fetches
 * the method list; then it sets up and reads the inventory for the chosen method and fetches its
 * products; then it runs the purchase flow and a verification request. The latest chosen type is
 * kept in paymentType and sent with every later request, and helper answers for any other type are
 * dropped. Only a successful verification reply consumes the purchase and finishes with RESULT_OK.
 */
package com.welmenex.irib.market;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmenex.irib.R;
import com.welmenex.irib.billing.IabActivity;
import com.welmenex.irib.billing.PaymentMethodAdapter;
import com.welmenex.irib.billing.ProductListAdapter;
import com.welmenex.irib.billing.iab.IabHelper;
import com.welmenex.irib.billing.iab.IabResult;
import com.welmenex.irib.billing.iab.PaymentMethod;
import com.welmenex.irib.billing.iab.PaymentMethod.PaymentType;
import com.welmenex.irib.billing.iab.Product;
import com.welmenex.irib.billing.iab.Purchase;
import com.welmenex.irib.network.MarketRequest;
import com.welmenex.irib.profile.ProfileUtils;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Buying screen: the payment methods from getpaymentmethods, then, once that method's billing
 * service is set up, the products from getiabproducts. A purchase the store reports is verified
 * with the market API's endpoint for the payment type; only then the screen returns RESULT_OK.
 * Extras: purchaseType (0 provider subscription, 2 add credit), providerId.
 */
public final class PurchaseActivity extends IabActivity
        implements MarketRequest.MarketCallback, IabHelper.OnIabPurchaseFinishedListener {

    /**
     * Market API request types; the failure handlers treat any type other than these two as a
     * verification request.
     */
    private static final int REQ_METHODS = 18, REQ_PRODUCTS = 30;

    /**
     * purchaseType defaults to 2 (add credit) and providerId to 0 when the extras are absent.
     */
    private int purchaseType, providerId;
    private PaymentType paymentType;
    /**
     * The purchase the store reported, waiting for the market API's verification; null when none
     * is pending.
     */
    private Purchase pendingPurchase;
    private final List<PaymentMethod> methods = new ArrayList<>();
    private final List<Product> products = new ArrayList<>();
    private ListView methodsList, productsList;
    private TextView statusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        purchaseType = getIntent().getIntExtra("purchaseType", 2);
        providerId = getIntent().getIntExtra("providerId", 0);
        // Created before any list click can reach selectMethod.
        helper = new IabHelper(this);

        statusView = (TextView) findViewById(R.id.purchase_status);
        methodsList = (ListView) findViewById(R.id.purchase_methods);
        productsList = (ListView) findViewById(R.id.purchase_products);
        methodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectMethod(methods.get(position));
            }
        });
        productsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                statusView.setText("");
                // purchasePayload comes from the latest products reply, so it matches the list
                // currently shown.
                launchPurchaseFlow(PurchaseActivity.this, products.get(position).sku, purchasePayload);
            }
        });
        request(REQ_METHODS, new HashMap<String, String>());
    }

    private void request(int type, Map<String, String> params) {
        // Every request carries purchaseType and providerId, plus paymentType once a method is
        // picked; the caller's map is changed in place.
        params.put("purchaseType", String.valueOf(purchaseType));
        params.put("providerId", String.valueOf(providerId));
        if (paymentType != null)
            params.put("paymentType", paymentType.name());
        new MarketRequest(this, ProfileUtils.addAuthParams(this, params), type, this, true)
                .fetch(BetterActivity.TAG, false, 0);
    }

    private void selectMethod(PaymentMethod method) {
        paymentType = method.type;
        // Resetting the setup state and clearing the old products stops an item of the previous
        // method from being bought while the new service binds.
        setupFinished = setupSuccessful = false;
        statusView.setText("");
        products.clear();
        productsList.setAdapter(null);
        progressDialog = ProgressDialog.show(this, null, getString(R.string.toast_please_wait), true, false);
        // This activity is the setup listener, so the answer arrives in onSetupFinished.
        helper.startSetup(method.type, this);
    }

    /** The market API endpoint (request type) that verifies a purchase of the payment type. */
    private static int verifyRequestType(PaymentType type) {
        // For example, a GOOGLE purchase is verified with request 19; types without a case,
        // including IRANCELL, BANK and JHUB, use 23.
        switch (type) {
            case GOOGLE: return 19;
            case BAZAAR: return 21;
            case MYKET: return 31;
            case TCI: return 33;
            case IRANAPPS: return 36;
            default: return 23; // jhubpay: the store SDK's carrier and bank routes, and its market
        }
    }

    @Override
    public void onSetupFinished(IabResult result, PaymentType paymentType) {
        super.onSetupFinished(result, paymentType);
        // The base class handles the result first; an answer for a method that is no longer
        // selected stops here.
        if (paymentType != this.paymentType) return;
        if (!result.isSuccess()) {
            if (progressDialog != null) progressDialog.dismiss();
            statusView.setText(R.string.purchase_setup_failed);
            return;
        }
        // Success goes on to the owned-purchases query with the inherited inventoryListener.
        helper.queryInventoryAsync(inventoryListener);
    }

    @Override
    public void hideProgress(boolean result, PaymentType paymentType) {
        super.hideProgress(result, paymentType);
        // Products are listed whether or not the owned purchases could be read.
        if (paymentType == this.paymentType && setupSuccessful)
            request(REQ_PRODUCTS, new HashMap<String, String>());
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // A cancelled, failed or unparsed purchase only shows a message; nothing is sent for
        // verification.
        if (!result.isSuccess() || purchase == null) {
            statusView.setText(R.string.purchase_failed);
            return;
        }
        pendingPurchase = purchase;
        Map<String, String> params = new HashMap<>();
        params.put("sku", purchase.sku);
        params.put("purchaseToken", purchase.token); // "token" is the market sign-in's
        params.put("orderId", purchase.orderId);
        params.put("payload", purchase.developerPayload);
        params.put("purchaseData", purchase.originalJson);
        params.put("signature", purchase.signature);
        // Verification goes to the endpoint that matches the currently selected payment type.
        request(verifyRequestType(paymentType), params);
    }

    /*========= Market Request Callback ==========*/

    @Override
    public void onMarketNetworkRequestSuccess(int type, JSONObject response) {
        // Replies that arrive after the screen has started finishing are ignored.
        if (isFinishing()) return;
        if (type == REQ_METHODS) {
            methods.clear();
            JSONArray array = response.optJSONArray("methods");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                PaymentMethod method = new PaymentMethod();
                try {
                    // Type names are upper-cased and matched against the enum: "google" becomes
                    // GOOGLE, while an unknown name throws IllegalArgumentException and that
                    // method is skipped.
                    method.type = PaymentType.valueOf(o.optString("type").toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    continue;
                }
                method.title = o.optString("title");
                method.description = o.optString("description");
                methods.add(method);
            }
            methodsList.setAdapter(new PaymentMethodAdapter(this, methods));
        } else if (type == REQ_PRODUCTS) {
            products.clear();
            // The payload is replaced with each product list; if it is missing, it becomes an
            // empty string.
            purchasePayload = response.optString("payload");
            JSONArray array = response.optJSONArray("products");
            for (int i = 0; array != null && i < array.length(); i++)
                products.add(new Product(array.optJSONObject(i)));
            productsList.setAdapter(new ProductListAdapter(this, products));
        } else if (pendingPurchase != null) {
            // The market API answered status true: it verified the purchase with the store.
            consumePurchase(pendingPurchase);
            // Cleared before finishing, so a duplicate reply cannot consume the purchase twice.
            pendingPurchase = null;
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onMarketNetworkRequestFail(int type, boolean messageSent) {
        // Only a failed verification shows a message here; failed method or product requests show
        // nothing.
        if (type != REQ_METHODS && type != REQ_PRODUCTS && pendingPurchase != null) {
            pendingPurchase = null;
            statusView.setText(R.string.purchase_not_verified);
        }
        return false;
    }

    @Override
    public boolean onMarketNetworkRequestConnectionError(int type) {
        // A connection error during verification drops the pending purchase without a message, so
        // a later reply for it is ignored.
        if (type != REQ_METHODS && type != REQ_PRODUCTS) pendingPurchase = null;
        return false;
    }
}
