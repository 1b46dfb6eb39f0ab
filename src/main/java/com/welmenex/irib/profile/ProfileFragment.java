/*
 * Shows the signed-in user's profile: a credit line with a button that opens PurchaseActivity, and
 * a tabbed pager of child fragments built by the inner ProfilePagerAdapter. onCreateView sends a
 * profile request (type 2). Its answer reaches onSuccess; a failed type 2 request instead reaches
 * handleFailure, which falls back to stored user info. Both set userInfo and then call
 * refreshView, which fills the views and builds the pager. A purchase asked for in the fragment
 * arguments waits in addCreditPending until refreshView runs, so it opens only once user info is
 * on screen. rootView doubles as the alive flag: onDestroyView clears it, and refreshView does
 * nothing without it.
 */
package com.welmenex.irib.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.l;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welmenex.account.UserInfo;
import com.welmenex.irib.AppConstants;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.PurchaseActivity;
import com.welmenex.irib.market.subscription.SubscriptionsFragment;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductsListFragment;
import com.welmenex.irib.network.ProfileRequest;
import com.welmenex.irib.ui.TabsFragment;

import ir.yrajabi.AppConfig;
import ir.yrajabi.BetterActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * userInfo must be set before refreshView or the pager's getItem runs, because both read it
 * without a null check.
 */
public final class ProfileFragment extends BaseProfileFragment implements View.OnClickListener, ProfileRequest.ProfileCallback {
	View rootView, creditButton;
	UserInfo userInfo;
	ProfilePagerAdapter pagerAdapter;
	/**
	 * True from the arguments until launchPurchase consumes it; while true, the next refreshView
	 * opens the purchase screen.
	 */
	boolean addCreditPending;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the menu inflated in onCreateOptionsMenu is shown, which gives
		// onOptionsItemSelected its logout item.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.profile, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_profile, container, false);
		
		creditButton = rootView.findViewById(R.id.profile_credit_btn);
		creditButton.setOnClickListener(this);
		
		// Fetch user's info
		FragmentActivity act = getActivity();
		// Request type 2 is the value handleFailure checks, and all callbacks arrive on this
		// fragment; a new request is sent each time the view is created.
		new ProfileRequest(act,
				ProfileUtils.addAuthParams(act, null),
				2, this)
			.fetch("ProfileUtils");
		
		Bundle args = getArguments();
		if (args != null) {
			addCreditPending = args.getBoolean("initialProfileAddCredit", false);
			// The flag is reset in the stored arguments after it is read, so a view created again
			// later reads false and does not reopen the purchase screen.
			args.putBoolean("initialProfileAddCredit", false);
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Answers arriving later find no view and change nothing.
		rootView = null;
	}

	private void refreshView() {
		// Check if fragment is still alive.
		if (rootView == null)
			return;
		
		// The title and the credit line both come from userInfo; the credit text joins the label,
		// the localized formatted credit and the currency name, separated by spaces.
		getActivity().setTitle(userInfo.name);
		AppUtils.setTextOrHideById(rootView, R.id.profile_credit,
				getString(R.string.profile_credit_amount) +
					AppUtils.toLocalDigits(" " + userInfo.formatCredit()) +
					" " + AppUtils.getCurrencyName(getActivity()));
		
		pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());
		TabsFragment.setupTabsAndPager(rootView, new ProfilePagerAdapter(getChildFragmentManager()), false, 0);
		
		// With ask true this opens the purchase screen only when the arguments asked for it;
		// launchPurchase clears the flag, so later refreshes open nothing.
		launchPurchase(true);
	}
	
	/**
	 * Launch purchase activity to add credit to user's account.
	 * 
	 * @param ask when true, launch only if adding credit was requested in the fragment arguments
	 */
	private void launchPurchase(boolean ask) {
		// The non-short-circuit & gives the same result as && here: ask true with no pending flag
		// returns, while ask false (the credit button) always goes on.
		if ((ask) & (!addCreditPending))
			return;
		addCreditPending = false;
		
		final Activity act = getActivity();
		Intent intent = new Intent(act, PurchaseActivity.class);
		intent.putExtra("purchaseType", 2);
		// Started from the activity, so the result for request code 100 goes to the activity's
		// onActivityResult, not to this fragment's.
		act.startActivityForResult(intent, 100);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_credit_btn:
			launchPurchase(false);
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_logout:
			BetterActivity.showDialog(getActivity(), 0,
					R.string.profile_logout_prompt, 0,
					R.string.dialog_yes, R.string.dialog_no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the Yes button has a listener; confirming hands control to
							// navigator.loadProfile, and No just closes the dialog.
							navigator.loadProfile();
						}
					}, null, true);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/*================= Requests =================*/
	
	@Override
	public void onSuccess(int requestType, JSONObject json) {
		try {
			// The response is stored even when the view is gone; only refreshView checks rootView.
			ProfileUtils.saveUser(getActivity(), json);
			userInfo = new UserInfo();
			// A missing user object throws JSONException and shows the bad-response message;
			// missing fields inside it do not, because the opt methods fall back to empty strings
			// and 0.
			JSONObject jsonUser = json.getJSONObject("user");
			userInfo.id = jsonUser.optString("id");
			userInfo.name = jsonUser.optString("name");
			userInfo.email = jsonUser.optString("email");
			userInfo.mobile = jsonUser.optString("mobile");
			userInfo.level = jsonUser.optInt("level");
			userInfo.credit = jsonUser.optInt("credit");
			userInfo.gender = jsonUser.optString("gender");
			userInfo.birthYear = jsonUser.optInt("birthyear");
			refreshView();
		} catch (JSONException e) {
			e.printStackTrace();
			BetterActivity.showMessage((BetterActivity) getActivity(),
					getString(R.string.profile_network_bad_response), Toast.LENGTH_LONG,
					BetterActivity.MessageType.ERROR);
		}
	}
	
	@Override
	public boolean handleFailure(int requestType) {
		// Fallback to cached data
		if (requestType == 2 && rootView != null) {
			// Only the profile request (type 2) falls back to stored user info, and only while the
			// view is alive; other failures leave the view as it is.
			userInfo = ProfileUtils.getUserInfo(getActivity());
			refreshView();
		}
		return false;
	}

	@Override
	public void onNeedLogin(int requestType) {
		navigator.navigateTo(ProfileUtils.LoginPage.PAGE_LOGIN);
	}

	@Override
	public boolean handleConnectionError() {
		return false;
	}

	/*================= Child classes =================*/
	
	public final class ProfilePagerAdapter extends l {
		public ProfilePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The tab count follows AppConstants.profileSections; getItem handles positions 0 to 3
			// and returns null for any other.
			return AppConstants.profileSections.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are the string resources in AppConstants.profileSections at the same index,
			// so the array alone sets both the tab count and the labels.
			return getString(AppConstants.profileSections[position]);
		}
		
		@Override
		public Fragment getItem(int i) {
			switch (i) {
			case 0:
				// Info
				ProfileInfoFragment infoFragment = new ProfileInfoFragment();
				
				// Pass required data to the fragment
				Bundle args = new Bundle();
				// These keys are the ones ProfileInfoFragment.onCreate reads back.
				args.putString("userEmail",
						userInfo.email);
				args.putString("userPhone",
						userInfo.mobile);
				args.putInt("userBirthyear",
						userInfo.birthYear);
				infoFragment.setArguments(args);
				
				// ProfileInfoFragment.onCreateView later replaces this with the hosting activity
				// cast to ProfileNavigator.
				infoFragment.navigator = navigator;
				return infoFragment;
			case 1:
				// With the config flag on, tab 1 shows the transaction list; otherwise it shows
				// the owned products list.
				if (AppConfig.showTransactions) {
					// Transactions
					TransactionsFragment transactionsFragment = new TransactionsFragment();
					return transactionsFragment;
				}
				// Bought products
				ProductsListFragment productsFragment = new ProductsListFragment();
				ListParams boughtProductsParams = new ListParams();
				boughtProductsParams.owned = "1";
				
				Bundle boughtArgs = new Bundle();
				boughtArgs.putParcelable("productsParams", boughtProductsParams);
				boughtArgs.putBoolean("productsSortable", true);
				// productsUseCache is false for both product tabs, so the products list does not
				// use its cache.
				boughtArgs.putBoolean("productsUseCache", false);
				productsFragment.setArguments(boughtArgs);
				return productsFragment;
			case 2:
				// Subscriptions
				SubscriptionsFragment subscriptionsFragment = new SubscriptionsFragment();
				return subscriptionsFragment;
			case 3:
				// Favorite products
				ProductsListFragment favoritedProductsFragment = new ProductsListFragment();
				ListParams favoritedProductsParams = new ListParams();
				favoritedProductsParams.favorite = "1";
				
				Bundle favoriteArgs = new Bundle();
				favoriteArgs.putParcelable("productsParams", favoritedProductsParams);
				favoriteArgs.putBoolean("productsSortable", true);
				favoriteArgs.putBoolean("productsUseCache", false);
				favoritedProductsFragment.setArguments(favoriteArgs);
				return favoritedProductsFragment;
			}
			return null;
		}
	}
}
