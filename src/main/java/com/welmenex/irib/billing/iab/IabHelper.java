/*
 * Wraps an in-app billing v3 service for one payment type at a time. startSetup binds it, and the
 * purchase, inventory and consume calls then use whatever service the latest bind delivered.
 * Remote calls run on one single-thread executor, so they run one after another in submission
 * order. Results are posted back through mainHandler, or through a caller's handler for consume. A
 * purchase flow ends in the Activity's onActivityResult, which has to forward to
 * handleActivityResult for the listener to be told.
 */
package com.welmenex.irib.billing.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.welmenex.irib.billing.iab.PaymentMethod.PaymentType;
import com.welmenex.utils.MarketUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the in-app billing v3 service of the chosen payment type: the store SDK's own service
 * in this app for the carrier and bank routes, another market's service otherwise. Service calls
 * run on a worker thread; listeners are called on the main thread.
 */
public final class IabHelper {

    /**
     * Item type for the billing-support check and the owned-items query; the purchase flow takes
     * its item type from the caller instead.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final int API_VERSION = 3;
    /**
     * Request code of the purchase intent; handleActivityResult claims only results carrying it,
     * so other request codes used by the same Activity must differ from it.
     */
    private static final int REQUEST_CODE = 10001;

    public interface OnIabSetupFinishedListener {
        void onSetupFinished(IabResult result, PaymentType paymentType);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory, PaymentType paymentType);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Type of the latest startSetup; it is stamped onto inventory results so a caller can drop
     * answers meant for an earlier method.
     */
    private PaymentType paymentType;
    /**
     * Set on the main thread when the service connects and cleared on disconnect or unbind; the
     * setup check reads it on the worker, which is why it is volatile.
     */
    private volatile IInAppBillingService service;
    /**
     * The current binding; callbacks from any other connection object are ignored.
     */
    private ServiceConnection connection;
    /**
     * Once true, setup, inventory and purchase results are dropped before reaching their
     * listeners; consume results are still posted.
     */
    private boolean disposed;
    /**
     * Kept between launching a purchase and handleActivityResult, where it becomes the type of the
     * Purchase built from the result.
     */
    private String purchaseItemType;
    /**
     * Listener of the purchase in flight; a second launch that reaches startIntentSenderForResult
     * replaces it.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        // Keeps the application context, so the binding belongs to the application rather than to
        // the Activity passed in; the purchase flow takes its Activity separately.
        this.context = context.getApplicationContext();
    }

    /** The billing service intent of a payment type, or null when it has none. */
    private Intent serviceIntent(PaymentType type) {
        Intent intent = new Intent();
        // IRANCELL and BANK bind a service class named explicitly inside this app's own package,
        // while the market types bind by action and are limited by setPackage to one package. Any
        // other type, such as TCI, yields null, and startSetup reports the service as unavailable.
        switch (type) {
            case IRANCELL:
            case BANK:
                intent.setClassName(context.getPackageName(), "net.melsafen.jhub.billing.InAppBillingService2");
                return intent;
            case BAZAAR:
                intent.setAction("ir.cafebazaar.pardakht.InAppBillingService.BIND");
                intent.setPackage(MarketUtils.marketPackages[0]);
                return intent;
            case MYKET:
                intent.setAction("ir.mservices.market.InAppBillingService.BIND");
                intent.setPackage(MarketUtils.marketPackages[2]);
                return intent;
            case JHUB:
                intent.setAction(MarketUtils.marketPackages[3] + ".billing.InAppBillingService.BIND");
                intent.setPackage(MarketUtils.marketPackages[3]);
                return intent;
            case IRANAPPS:
                intent.setAction("ir.tgbs.iranapps.billing.InAppBillingService.BIND");
                intent.setPackage(MarketUtils.marketPackages[4]);
                return intent;
            case GOOGLE:
                intent.setAction("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                return intent;
            default:
                return null;
        }
    }

    /** Binds the billing service of the payment type; a previous binding is released first. */
    public void startSetup(final PaymentType type, final OnIabSetupFinishedListener listener) {
        // Unbinding first lets a second startSetup replace the first binding; a late
        // onServiceConnected from the old one then fails the connection != this check.
        unbind();
        paymentType = type;
        Intent intent = serviceIntent(type);
        // Checking the package manager first avoids a bind that could never connect. In that case,
        // and after dispose, the listener is called at once inside this call with response 3.
        if (disposed || intent == null || context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            listener.onSetupFinished(new IabResult(3, "Billing service unavailable on device."), type);
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Drops callbacks that arrive after dispose or from a connection that a later
                // startSetup has replaced.
                if (disposed || connection != this) return;
                service = binder == null ? null : IInAppBillingService.Stub.asInterface(binder);
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Starts at 3 so that a null binder reports billing as unavailable; any
                        // exception from the remote call becomes -1001.
                        int response = 3;
                        try {
                            if (service != null)
                                response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                        } catch (Exception e) {
                            response = -1001;
                        }
                        // Any non-zero response, including -1001, gets the error message.
                        post(listener, new IabResult(response, response == 0 ? "Setup successful."
                                : "Error checking for billing v3 support."), type);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service is cleared and the connection stays registered, so if the
                // system reconnects, onServiceConnected runs the support check again.
                service = null;
            }
        };
        boolean bound;
        try {
            // bindService can throw SecurityException when the target service may not be bound by
            // this app; that is handled like a failed bind.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            // Clearing connection makes any late callback from this attempt fail the connection
            // check.
            connection = null;
            listener.onSetupFinished(new IabResult(3, "Billing service unavailable on device."), type);
        }
    }

    private void post(final OnIabSetupFinishedListener listener, final IabResult result, final PaymentType type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs on the main thread, because dispose may be called
                // between posting and running.
                if (!disposed) listener.onSetupFinished(result, type);
            }
        });
    }

    /**
     * Reads RESPONSE_CODE as billing v3 sends it: a missing key means 0 (OK), and an Integer or
     * Long is used as is, with a Long narrowed to int. A null bundle or a value of any other type
     * counts as 6, the general error. For example, a bundle holding Long 7 gives 7.
     */
    private static int responseCode(Bundle b) {
        if (b == null) return 6;
        Object o = b.get("RESPONSE_CODE");
        if (o == null) return 0;
        if (o instanceof Integer) return (Integer) o;
        if (o instanceof Long) return (int) (long) (Long) o;
        return 6;
    }

    public void launchPurchaseFlowAsync(final Activity act, final String sku, final String itemType,
                                        final OnIabPurchaseFinishedListener listener, final String payload) {
        // Captures service on the calling thread and throws at once if setup has not connected;
        // getBuyIntent then runs on the worker.
        final IInAppBillingService s = service;
        if (s == null) throw new IllegalStateException("IAB helper is not set up.");
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Bundle buyIntentBundle;
                try {
                    buyIntentBundle = s.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, payload);
                } catch (Exception e) {
                    buyIntentBundle = null;
                }
                // A failed remote call leaves the bundle null, which responseCode turns into 6.
                final int response = responseCode(buyIntentBundle);
                // BUY_INTENT is read only on response 0, and responseCode returns 6 for a null
                // bundle, so buyIntentBundle is non-null here.
                final PendingIntent pendingIntent = response == 0
                        ? (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT") : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (disposed) return;
                        // Response 0 without a BUY_INTENT is reported as -1002; any other code is
                        // passed on unchanged.
                        if (pendingIntent == null) {
                            if (listener != null)
                                listener.onIabPurchaseFinished(new IabResult(response == 0 ? -1002 : response,
                                        "Unable to buy item"), null);
                            return;
                        }
                        // Stored before the intent starts, because the result arrives later
                        // through the Activity and handleActivityResult needs both values.
                        purchaseListener = listener;
                        purchaseItemType = itemType;
                        try {
                            act.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE,
                                    new Intent(), 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            // Clears the listener so that a stray result with this request code
                            // reports nothing.
                            purchaseListener = null;
                            if (listener != null)
                                listener.onIabPurchaseFinished(new IabResult(-1004, "Failed to send intent."), null);
                        }
                    }
                });
            }
        });
    }

    /** Returns true when the result belongs to the purchase flow, which then tells its listener. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return false;
        // Takes the listener and clears it first, so each launched purchase is reported at most
        // once.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(-1002, "Null data in IAB result");
        } else {
            int response = responseCode(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Checked in this order: RESULT_OK with response 0 needs both data and signature;
            // RESULT_OK with any other code passes that code on; RESULT_CANCELED gives -1005; any
            // other result code gives -1006. For example, RESULT_OK with RESPONSE_CODE 1 gives
            // IabResult(1, "Problem purchasing item.").
            if (resultCode == Activity.RESULT_OK && response == 0) {
                if (purchaseData == null || signature == null) {
                    result = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
                } else {
                    try {
                        // Only purchase JSON that fails to parse lands in the catch, as -1002.
                        purchase = new Purchase(purchaseItemType, purchaseData, signature);
                        result = new IabResult(0, "Success");
                    } catch (Exception e) {
                        result = new IabResult(-1002, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(-1005, "User canceled.");
            } else {
                result = new IabResult(-1006, "Unknown purchase response.");
            }
        }
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
        // Returns true even when no listener is waiting, since the request code alone decides
        // ownership.
        return true;
    }

    /** Lists the owned in-app purchases, following continuation tokens. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Service and type are captured on the calling thread, so a later startSetup does not
        // change the type this query reports. With no service, the remote call throws on the
        // worker and the result is -1001.
        final IInAppBillingService s = service;
        final PaymentType type = paymentType;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = new IabResult(0, "Inventory refresh successful.");
                String continuation = null;
                try {
                    // Pages through getPurchases until the continuation token is null or empty;
                    // the first page sends a null token.
                    do {
                        Bundle owned = s.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuation);
                        int response = responseCode(owned);
                        if (response != 0) {
                            result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                            break;
                        }
                        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // A missing data list adds nothing from that page, and a missing or
                        // shorter signature list gives those purchases a null signature. Purchases
                        // are keyed by sku, so a later entry with the same sku replaces an earlier
                        // one.
                        for (int i = 0; data != null && i < data.size(); i++) {
                            Purchase p = new Purchase(ITEM_TYPE_INAPP, data.get(i),
                                    signatures != null && i < signatures.size() ? signatures.get(i) : null);
                            inventory.purchaseMap.put(p.sku, p);
                        }
                        continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
                    } while (continuation != null && continuation.length() > 0);
                } catch (Exception e) {
                    result = new IabResult(-1001, "Remote exception while refreshing inventory.");
                }
                final IabResult finalResult = result;
                // The inventory is handed over only on success; after any error or exception it is
                // null, even if some pages were read.
                final Inventory finalInventory = result.isSuccess() ? inventory : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) listener.onQueryInventoryFinished(finalResult, finalInventory, type);
                    }
                });
            }
        });
    }

    /** Consumes the purchase at the service; the listener, if any, is called on the handler (main thread if null). */
    public void consumeAsync(Handler handler, final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService s = service;
        final Handler target = handler != null ? handler : mainHandler;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    // A purchase without a token is rejected here as -1007 without calling the
                    // service; a null service or a remote failure gives -1001.
                    response = purchase.token == null || purchase.token.length() == 0 ? -1007
                            : s.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
                } catch (Exception e) {
                    response = -1001;
                }
                final IabResult result = new IabResult(response, response == 0 ? "Successful consume of sku " + purchase.sku
                        : "Error consuming sku " + purchase.sku);
                if (listener != null) target.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        });
    }

    private void unbind() {
        // Works whether or not a connection exists, and any unbind exception is swallowed; service
        // is always cleared, so later calls see no service.
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (Exception ignored) {
            }
        }
        connection = null;
        service = null;
    }

    public void dispose() {
        // disposed is set first so that runnables already queued on the main thread see it. After
        // shutdown, the executor rejects further submissions, while tasks already queued still
        // run.
        disposed = true;
        unbind();
        purchaseListener = null;
        worker.shutdown();
    }
}
