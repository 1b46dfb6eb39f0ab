/*
 * Shows the user's transactions as an endlessly paged list with pull-to-refresh. loadTransactions
 * builds the list, whose first row is a header, and binds it to an adapter. loadPage sends market
 * request type 35 for one page, and the pager asks for more through loadNextPage whenever
 * shouldLoad allows it. A successful answer appends rows and notifies the adapter, and a short
 * page marks the end. A failure marks an empty list or the end, and connection errors show a
 * dialog whose retry goes back to loadTransactions.
 */
package com.welmenex.irib.profile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.TransactionRow;
import com.welmenex.irib.network.ConnectionErrorDialogs;
import com.welmenex.irib.network.MarketRequest;
import com.welmenex.irib.network.RetryListener;
import com.welmenex.irib.ui.SwipeRefreshFragment;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TransactionsFragment extends SwipeRefreshFragment
		implements EndlessRecyclerView.Pager, RetryListener, MarketRequest.MarketCallback {

	/**
	 * Shared with the TransactionAdapter; index 0 is always the header row, so after n full pages
	 * of 30 the size is 30n + 1.
	 */
	List<TransactionRow> transactions;
	private EndlessRecyclerView list;

	/**
	 * emptyShown lets loadTransactions show the empty message again instead of reloading;
	 * loadingMore and reachedEnd gate shouldLoad.
	 */
	private boolean emptyShown, loadingMore = false, reachedEnd = false;
	/**
	 * pageSize should match the server page size; the end-of-list checks on a short page and in
	 * onMarketNetworkRequestFail rely on it.
	 */
	private int page, pageSize = 30;

	private void loadPage(int pageNo, boolean showLoading) {
		// Set for every page, so the list's first layout (header only) does not ask for the next page too.
		loadingMore = true;
		startRefreshing();
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(pageNo));

		// Request the transactions page from server
		MarketRequest req = new MarketRequest(getActivity(),
				ProfileUtils.addAuthParams(getContext(), params),
				35, this, false);
		// refreshData passes false for showLoading; the first load and later pages pass true.
		req.fetch(BetterActivity.TAG, showLoading, 0);
	}

	private void loadTransactions() {
		if (transactions == null) {
			transactions = new ArrayList<TransactionRow>();
			addHeader();
		}
		// A complete list is rebound without a request, as when the view is rebuilt and
		// onViewCreated calls this again.
		if (transactions.size() > 0 && reachedEnd) {
			showList();
			return;
		}
		if (emptyShown) {
			showEmpty();
			return;
		}
		// After a failed loadNextPage, a retry loads the same page number again, because page was
		// already advanced.
		loadPage(page, true);
		
		// Binding right away shows the header; rows arrive later through notifyDataSetChanged on
		// this same list.
		showList();
	}
	
	private void addHeader() {
		transactions.add(new TransactionRow(
				getString(R.string.profile_transactions_amount),
				getString(R.string.profile_transactions_date),
				getString(R.string.profile_transactions_type),
				""));
	}
	
	private void showList() {
		TransactionAdapter transactionAdapter = new TransactionAdapter(getActivity(), transactions);
		list.setAdapter(transactionAdapter);
	}

	private boolean showEmpty() {
		View rootView = getView();
		if (rootView == null)
			return false;
		
		TextView emptyView = (TextView) rootView.findViewById(R.id.list_empty_info);
		emptyView.setText(R.string.persons_empty_info);
		emptyView.setVisibility(View.VISIBLE);
		emptyShown = true;
		return true;
	}

	@Override
	protected void refreshData() {
		page = 1;
		// A refresh pages from the start again, so an earlier end or empty message no longer holds.
		reachedEnd = emptyShown = false;
		View view = getView();
		if (view != null) view.findViewById(R.id.list_empty_info).setVisibility(View.GONE);
		// Expects loadTransactions to have created the list already.
		transactions.clear();
		addHeader();
		loadPage(page, false);
	}
	
	@Override
	public void loadNextPage() {
		loadingMore = true;
		// page is advanced before the request and is not rolled back on failure.
		loadPage(++page, true);
	}
	
	@Override
	public void onRetry() {
		ConnectionErrorDialogs.dismissConnectionError(getFragmentManager());
		loadTransactions();
	}

	/*================= Super methods =================*/

	@Override
	public boolean shouldLoad() {
		return !loadingMore && !reachedEnd;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, not in onCreateView, so a rebuilt view keeps the current page.
		page = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_endless_recycler, container, false);
		
		list = (EndlessRecyclerView) rootView.findViewById(R.id.base_list);
		list.setHasFixedSize(true);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));
		list.setPager(this);
		
		setupRefreshLayout(rootView);
		if (!ProfileUtils.hasMinimumLevel(getContext())) {
			disableRefresh(); // Disable refresh if profile level isn't enough
		}
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs on each view creation; the list from earlier is reused rather than rebuilt.
		loadTransactions();
	}

	/*========= Market Request Callback ==========*/

	@Override
	public boolean onMarketNetworkRequestConnectionError(int code) {
		ConnectionErrorDialogs.showConnectionError(getFragmentManager(),
				this, R.id.list_container, true);
		
		// Clearing loadingMore lets the pager ask again once the dialog is gone.
		loadingMore = false;
		stopRefreshing();
		return true;
	}

	@Override
	public boolean onMarketNetworkRequestFail(int code, boolean showError) {
		loadingMore = false;
		stopRefreshing();
		
		if (!showError
				&& transactions.size() % pageSize == 1) {
			if (transactions.size() == 1) {
				// Show no transactions
				showEmpty();
			} else {
				// Reached end
				reachedEnd = true;
			}
		}
		
		// Returns true only when it shows the error dialog itself.
		if (!showError)
			return false;
		
		ConnectionErrorDialogs.showConnectionError(getFragmentManager(),
				this, R.id.list_container, false);
		return true;
	}

	@Override
	public void onMarketNetworkRequestSuccess(int requestType, JSONObject json) {
		if (isDetached())
			return;
		try {
			JSONArray jsonTransactions = json.optJSONArray("transactions");
			if (jsonTransactions != null) {
				TransactionRow tempTransaction;
				// A malformed entry throws and ends the loop; rows added before it stay in the
				// list.
				for (int i = 0; i < jsonTransactions.length(); i++) {
					JSONObject jsonTransaction = jsonTransactions.getJSONObject(i);
					tempTransaction = new TransactionRow();
					tempTransaction.price = jsonTransaction.optString("price");
					tempTransaction.date = jsonTransaction.optString("date");
					tempTransaction.payload = jsonTransaction.optString("payload");
					tempTransaction.type = jsonTransaction.optString("type");
					transactions.add(tempTransaction);
				}
				// A page shorter than the server's page size is the last one.
				if (jsonTransactions.length() < pageSize)
					reachedEnd = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so the adapter shows whatever rows were added; clearing
		// loadingMore lets the pager ask for the next page.
		list.getAdapter().notifyDataSetChanged();
		loadingMore = false;
		stopRefreshing();
	}
}
