/*
 * Shows a product's reviews in an endless grid, with a header row for the user's own rating at
 * adapter position 0. loadReviews requests one page as request 13, and the success callback parses
 * the "comments" array into Transaction objects appended to the reviews list. The adapter shares
 * that list, and a page shorter than pageSize marks the end of the list. EndlessRecyclerView asks
 * shouldLoad and then calls loadNextPage. Rating (15), voting (16) and reporting (17) require the
 * minimum profile level, and a successful 15 or 16 calls refreshData, which resets to page 1 and
 * reloads.
 */
package com.welmenex.irib.market.product;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Transaction;
import com.welmenex.irib.network.ConnectionErrorDialogs;
import com.welmenex.irib.network.MarketRequest;
import com.welmenex.irib.network.RetryListener;
import com.welmenex.irib.profile.ProfileUtils;
import com.welmenex.irib.ui.SwipeRefreshFragment;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductReviewsFragment extends SwipeRefreshFragment implements
		EndlessRecyclerView.Pager, RetryListener, MarketRequest.MarketCallback, ReviewsAdapter.ReviewActionListener
{
	/**
	 * This is set when a page returns fewer than pageSize items, or when a non-fatal failure lands
	 * on a page boundary, and it stops the pager.
	 */
	private boolean allLoaded = false;

	/**
	 * Remembered so that a recreated view shows the empty message again without sending a request.
	 */
	private boolean emptyShown;

	private EndlessRecyclerView recyclerView;
	
	/**
	 * This is the last requested page, counted from 1. loadNextPage increments it before asking.
	 */
	private int page;
	private int pageSize = 24;
	
	/**
	 * Each ReviewsAdapter built by bindAdapter holds this same instance. Adapter position p maps
	 * to index p - 1 because of the header row.
	 */
	List<Transaction> reviews;

	private int productId;

	/**
	 * Set only by loadNextPage and cleared when a list request ends, so the pager does not ask for
	 * the same page twice.
	 */
	private boolean loading = false;

	/**
	 * Below the minimum profile level this opens the profile screen and sends nothing. Otherwise
	 * it adds the review's id under "comment" and sends the request with the given type, bypassing
	 * the cache.
	 */
	private void sendCommentAction(int position, Map<String, String> params, int requestType)
	{
		if (!ProfileUtils.hasMinimumLevel(getActivity()))
		{
			ProfileUtils.startProfileActivity(getActivity(),
					ProfileUtils.LoginReason.REASON_REVIEW, 0);

			return;
		}

		// The position comes from ReviewViewHolder already reduced by one, so it indexes reviews
		// directly.
		final Transaction review = reviews.get(position);

		params.put("comment", String.valueOf(review.id));

		final MarketRequest reviewRequest = new MarketRequest(
				getActivity(),
				ProfileUtils.addAuthParams(getActivity(), params),
				requestType,
				this,
				false);

		reviewRequest.fetch(BetterActivity.TAG, false, 0);

		BetterActivity.showToast(
				getActivity(),
				R.string.review_sending,
				Toast.LENGTH_SHORT,
				BetterActivity.ToastType.NEUTRAL);
	}

	private void loadReviews(int page)
	{
		startRefreshing();

		final Map<String, String> params = new HashMap<>();
		params.put("product", String.valueOf(productId));
		params.put("perpage", String.valueOf(pageSize));
		params.put("page", String.valueOf(page));

		final MarketRequest reviewsRequest = new MarketRequest(
				getActivity(),
				params,
				13,
				this,
				false);

		// Unlike the action requests, later pages may come from the 60-minute cache; the first page
		// is always asked anew, so a review or vote just sent shows.
		reviewsRequest.fetch(BetterActivity.TAG, page > 1, 60);
	}

	/**
	 * Handles three cases. A fully loaded, non-empty list is only rebound; a list already found
	 * empty is rebound with the message shown again; anything else requests the current page and
	 * binds. onViewCreated and onRetry both come through here.
	 */
	private void loadReviewsIfNeeded()
	{
		if (reviews == null)
			reviews = new ArrayList<>();

		// For example, with 30 reviews loaded and allLoaded set, a recreated view reuses them and
		// sends no request.
		if (reviews.size() > 0 && allLoaded)
			bindAdapter();
		else if (emptyShown)
		{
			bindAdapter();
			showEmptyView();
		}
		else
		{
			loadReviews(page);

			bindAdapter();
		}
	}

	private void bindAdapter()
	{
		recyclerView.setAdapter(new ReviewsAdapter(getActivity(), reviews, this));
	}

	private void showEmptyView()
	{
		final View rootView = getView();
		if (rootView == null)
			return;

		final TextView emptyTextView = (TextView) rootView.findViewById(R.id.list_empty_info);
		emptyTextView.setText(R.string.product_empty_reviews);
		// setPadding takes pixels, so the message sits 192 px below the top of its view.
		emptyTextView.setPadding(0, 192, 0, 0);
		emptyTextView.setVisibility(View.VISIBLE);

		emptyShown = true;
	}

	@Override
	protected final void refreshData()
	{
		// The state resets to a fresh first page, so shouldLoad and the empty message start over.
		page = 1;
		allLoaded = false;
		emptyShown = false;
		if (getView() != null)
			getView().findViewById(R.id.list_empty_info).setVisibility(View.GONE);

		// Clears in place because the bound adapter holds this same list, and tells it so.
		reviews.clear();
		// This needs an adapter already bound, which onViewCreated does before any refresh can
		// come in.
		recyclerView.getAdapter().notifyDataSetChanged();

		loadReviews(page);
	}

	@Override
	public final void openReviewDialog(float rating)
	{
		final int productId = this.productId;
		if (!ProfileUtils.hasMinimumLevel(getContext()))
		{
			ProfileUtils.startProfileActivity(getActivity(),
					ProfileUtils.LoginReason.REASON_REVIEW, 0);

			return;
		}

		final ProductReviewDialog reviewDialog = ProductReviewDialog.newInstance();

		final Bundle bundle = new Bundle();
		bundle.putInt("productID", productId);
		bundle.putFloat("initialRate", rating);
		reviewDialog.setArguments(bundle);
		// The dialog uses this target to call refreshData after a successful submit.
		reviewDialog.setTargetFragment(this, 0);

		reviewDialog.show(getFragmentManager(), "reviewDialog");
	}

	@Override
	public final void reportReview(int position)
	{
		final Map<String, String> params = new HashMap<>();

		// A report carries only the comment id. Its success does not refresh the list, since only
		// 15 and 16 do.
		sendCommentAction(position, params, 17);
	}

	@Override
	public final void loadNextPage()
	{
		loading = true;

		// The pre-increment sends the next page, so after page 1 this requests page 2.
		loadReviews(++page);
	}

	@Override
	public final void submitRating(float rating)
	{
		if (!ProfileUtils.hasMinimumLevel(getActivity()))
		{
			ProfileUtils.startProfileActivity(getActivity(),
					ProfileUtils.LoginReason.REASON_REVIEW, 0);

			return;
		}

		final Map<String, String> params = new HashMap<>();
		params.put("product", String.valueOf(productId));
		params.put("rate", String.valueOf(rating));

		final MarketRequest reviewRequest = new MarketRequest(
				getActivity(),
				ProfileUtils.addAuthParams(getActivity(), params),
				15,
				this,
				false);

		reviewRequest.fetch(BetterActivity.TAG, false, 0);

		BetterActivity.showToast(
				getActivity(),
				R.string.review_sending,
				Toast.LENGTH_SHORT,
				BetterActivity.ToastType.INFO);
	}

	@Override
	public final void voteDown(int position)
	{
		final Map<String, String> params = new HashMap<>();
		// Up and down votes share request type 16 and differ only in the rate value of 1 or -1.
		params.put("rate", "-1");

		sendCommentAction(position, params, 16);
	}

	@Override
	public final void voteUp(int position)
	{
		final Map<String, String> params = new HashMap<>();
		params.put("rate", "1");

		sendCommentAction(position, params, 16);
	}

	@Override
	public final void onRetry()
	{
		// The error view is dismissed before reloading so that it does not cover the list.
		ConnectionErrorDialogs.dismissConnectionError(getChildFragmentManager());

		loadReviewsIfNeeded();
	}

	@Override
	public final boolean shouldLoad()
	{
		// The pager may ask for another page only when no page request is in flight and the end of
		// the list has not been reached.
		return !loading && !allLoaded;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Bundle bundle = getArguments();
		if (bundle != null)
			productId = bundle.getInt("productID");

		// page lives on the fragment and not the view, so a recreated view continues from the last
		// requested page.
		page = 1;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.fragment_list_endless_recycler, container,
				false);

		// set up the RecyclerView
		recyclerView = (EndlessRecyclerView) rootView.findViewById(R.id.base_list);
		recyclerView.setHasFixedSize(true);

		// Integer division halves the card span count, so 4 gives 2 columns and 3 gives 1.
		int spans = getResources().getInteger(R.integer.cards_span_count) / 2;

		final GridLayoutManager glm = new GridLayoutManager(getActivity(), spans);
		// the header row spans the whole width
		glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position)
			{
				// Position 0 is the rating header and takes the full width, while every review
				// card takes one span.
				return position == 0 ? glm.getSpanCount() : 1;
			}
		});
		recyclerView.setLayoutManager(glm);

		recyclerView.setPager(this);

		// set up the refresh layout
		setupRefreshLayout(rootView);
		// Users below the minimum profile level get no pull-to-refresh.
		if (!ProfileUtils.hasMinimumLevel(getContext()))
			disableRefresh();

		return rootView;
	}

	@Override
	public final boolean onMarketNetworkRequestConnectionError(int req)
	{
		// The retry view reloads the list, so only the list's own request offers it; a rating,
		// vote or report gets the request's own message, as in onMarketNetworkRequestFail.
		if (req != 13)
			return false;

		ConnectionErrorDialogs.showConnectionError(
				getChildFragmentManager(),
				this,
				R.id.list_container,
				true);

		loading = false;
		stopRefreshing();

		return true;
	}

	@Override
	public final boolean onMarketNetworkRequestFail(int req, boolean isFatal)
	{
		if (req == 13)
		{
			// A non-fatal failure when the count is a multiple of pageSize ends the list. With 0
			// reviews the empty message shows; with 48 reviews and a page size of 24, allLoaded is
			// set.
			if (!isFatal && reviews.size() % pageSize == 0)
			{
				if (reviews.size() == 0)
					showEmptyView();
				else
					allLoaded = true;
			}

			loading = false;
			stopRefreshing();
		}

		return false;
	}

	@Override
	public final void onMarketNetworkRequestSuccess(int req, final JSONObject response)
	{
		if (req == 13)
		{
			try
			{
				// Fields are stored crosswise: rate goes into status, obtained_rate into amount,
				// text into date and time into description. ReviewsAdapter reads them the same
				// way.
				final JSONArray itemsJSONArray = response.getJSONArray("comments");

				for (int i = 0; i < itemsJSONArray.length(); i++)
				{
					final JSONObject jsonObject = itemsJSONArray.getJSONObject(i);

					final Transaction item = new Transaction();
					item.id = jsonObject.optInt("id");
					item.name = jsonObject.optString("name");
					item.status = jsonObject.optInt("rate");
					item.amount = jsonObject.optInt("obtained_rate");
					// The points label is empty for 0, shows 5 as "+5" and -2 as "-2", both in
					// local digits.
					item.code = item.amount == 0 ? "" : AppUtils.toLocalDigits(
							String.valueOf(item.amount > 0 ? "+" + item.amount : item.amount));
					item.date = jsonObject.optString("text");
					item.description = jsonObject.optString("time");

					reviews.add(item);
				}

				// For example, 10 items with a page size of 24 means this was the last page.
				allLoaded = itemsJSONArray.length() < pageSize;
			}
			catch (Exception e)
			{
				// A parse error keeps the items added so far, and the list is still notified and
				// refreshing still stops.
				e.printStackTrace();
			}

			recyclerView.getAdapter().notifyDataSetChanged();

			loading = false;
			stopRefreshing();
		}
		else if (req == 15 || req == 16)
			// A rating or vote the server took shows in the list asked anew.
			refreshData();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		// This is the first load for a new view, and it also binds the adapter that refreshData
		// relies on.
		loadReviewsIfNeeded();
	}

}
