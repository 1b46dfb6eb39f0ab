package com.welmenex.irib.billing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.welmenex.irib.billing.iab.IabHelper;
import com.welmenex.irib.billing.iab.IabResult;
import com.welmenex.irib.billing.iab.Inventory;
import com.welmenex.irib.billing.iab.PaymentMethod.PaymentType;
import com.welmenex.irib.billing.iab.Purchase;
import com.welmenex.irib.market.PurchaseLauncher;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;

/**
 * Base for buying screens. Billing calls are gated on setupSuccessful, which only onSetupFinished
 * sets.
 */
public abstract class IabActivity extends BetterActivity implements IabHelper.OnIabSetupFinishedListener {

	/**
	 * Handle to billing helper object.
	 */
	protected IabHelper helper;
	
	/**
	 * Inventory for getting user's purchased product details
	 */
	Inventory inventory;
		
	/**
	 * Has billing system been setup properly yet?
	 */
	protected boolean setupFinished;
	
	/**
	 * Was setting up the billing system successful?
	 */
	protected boolean setupSuccessful;
	
	/**
	 * Dialog that is shown to user when the billing is in progress
	 */
    protected ProgressDialog progressDialog;

	protected String purchasePayload;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Dismiss before super.onDestroy so the dialog window does not outlive the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		
		// The helper may never have been created. The reference is dropped after disposal.
		if (helper != null) {
			helper.dispose();
		}
		helper = null;
	}
	
	
	/**
	 * Consumes the purchase at the payment provider
	 * @param purchase The purchase that needs to be consumed
	 */
	public final void consumePurchase(Purchase purchase) {
		// Before setup ends, or after it failed, nothing is consumed and no error is reported.
		if (!setupSuccessful) return;

		helper.consumeAsync(
				null, 
				purchase, 
				null);
	}
	
	@Override
	public void onSetupFinished(IabResult result, PaymentType paymentType) {
		
		setupFinished = true;
		// setupFinished marks any outcome; setupSuccessful marks only a successful one.
		setupSuccessful = result.isSuccess();
	}
	
	/**
	 * Launch a buy dialog. Returns false if billing is not available or the flow could not be started.
	 */
	public final boolean launchPurchaseFlow(IabHelper.OnIabPurchaseFinishedListener listener, String productId, String payload){
		
		if (!setupSuccessful) {
			// The listener still gets a failed result, response -1008, with a null purchase.
			IabResult result = new IabResult(-1008, "In-App Billing is not available.");
			if (listener != null) {
				listener.onIabPurchaseFinished(result, null);
			}
			
			return false;
		}

		// The item type is fixed to "inapp". An exception while starting the flow yields false
		// without calling the listener.
		try {
			// launch a purchase
			helper.launchPurchaseFlowAsync(
					this, 
					productId, 
					"inapp", 
					listener, 
					payload);
			
			return true;

		} catch(Exception e) {
			
			// we cannot launch the purchase flow
			e.printStackTrace();
		}

		return false;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		new StringBuilder("onActivityResult(").append(requestCode).append(",").append(resultCode).append(",").append(data);
		
		// Results the helper does not claim are passed on to super.
		if (!helper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Dismisses whatever the outcome. Subclasses may override to act on result and payment type.
	 */
	public void hideProgress(boolean result, PaymentType paymentType) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Listener that's called when we finish querying the items and subscriptions we own
	 */
	protected IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public final void onQueryInventoryFinished(IabResult result, Inventory inventory, PaymentType paymentType) {      

            if (result.isSuccess()) {
				IabActivity.this.inventory = inventory;
				IabActivity.this.inventory.toString();
				
				// Copies the owned product IDs, so the list does not follow later map changes.
				ArrayList list = new ArrayList<>(inventory.purchaseMap.keySet());
				PurchaseLauncher.updatePurchases(IabActivity.this, list);
				
				hideProgress(true, paymentType);
			} else {
				new StringBuilder("Failed to query inventory: ").append(result);
				
				// On failure the stored inventory is still replaced, possibly with null.
				IabActivity.this.inventory = inventory;
				
				if (IabActivity.this.inventory != null) {
					IabActivity.this.inventory.toString();
				}
				
				hideProgress(false, paymentType);
			}
        }
	};
	
}
