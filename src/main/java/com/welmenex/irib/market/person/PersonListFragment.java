/*
 * Shows a grid of persons for one product, loaded a page at a time through MarketRequest with the
 * product, page and page size, plus either a search term or a today filter. EndlessRecyclerView
 * checks shouldLoad and then calls loadNextPage while scrolling. Each success appends parsed
 * Person objects to the shared items list and notifies the adapter. Swipe refresh clears the list
 * and refetches the first page without cache. Failures either show the empty text, stop paging, or
 * open a connection-error dialog whose retry runs showData again.
 */
package com.welmenex.irib.market.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Person;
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

public final class PersonListFragment extends SwipeRefreshFragment
        implements EndlessRecyclerView.Pager, RetryListener, MarketRequest.MarketCallback,
        PersonCardAdapter.OnPersonClickListener {

    private EndlessRecyclerView recyclerView;
    List<Person> items;
    private int productId;
    private int page;
    /**
     * Sent as the page size and also used to detect the end: a page with fewer items, or a failure
     * after a whole number of full pages, ends paging.
     */
    private int perPage = 24;
    private boolean showToday;
    private String search;
    /**
     * Blocks overlapping page requests while one is in flight; every network callback clears it.
     */
    private boolean loadingMore = false;
    private boolean emptyShown;

    // Set for items-end so no more loading.
    private boolean endReached = false;

    /**
     * Sends search when it is non-empty and sends today only otherwise, so with both set only
     * search is sent. The useCache flag chooses the second fetch argument.
     */
    private void requestPersons(int page, boolean useCache) {
        Map<String, String> params = new HashMap<>();
        params.put("product", String.valueOf(productId));
        params.put("page", String.valueOf(page));
        params.put("perpage", String.valueOf(perPage));
        if (search != null && search.length() > 0) {
            params.put("search", search);
        } else if (showToday) {
            params.put("today", "true");
        }
        startRefreshing();
        MarketRequest request = new MarketRequest(getActivity(), params, 9, this, false);
        if (useCache) {
            request.fetch(BetterActivity.TAG, true, 30);
        } else {
            request.fetch(BetterActivity.TAG, false, 30);
        }
    }

    /**
     * Creates the list on first use. If items exist and the end was reached, it only rebinds with
     * no network call. If the empty text was shown, it shows it again. Otherwise it fetches the
     * current page.
     */
    private void showData() {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (items.size() > 0 && endReached) {
            bindAdapter();
        } else {
            if (emptyShown) {
                showEmpty();
            } else {
                requestPersons(page, true);
                // The success handler calls getAdapter().notifyDataSetChanged(), so an adapter
                // must be bound by the time a response is handled.
                bindAdapter();
            }
        }
    }

    private void bindAdapter() {
        recyclerView.setAdapter(new PersonCardAdapter(getActivity(), items, showToday, this));
    }

    /**
     * Returns false when there is no view. In that case emptyShown stays false, so a later
     * showData fetches again instead of reusing the empty state.
     */
    private boolean showEmpty() {
        final View view = getView();
        if (view == null)
            return false;
        TextView txtEmpty = (TextView) view.findViewById(R.id.list_empty_info);
        txtEmpty.setText(R.string.persons_empty_info);
        txtEmpty.setVisibility(View.VISIBLE);
        emptyShown = true;
        return true;
    }


    @Override
    protected void refreshData() {
        // Refresh restarts from the first page, with the end and the empty text unknown again,
        // and drops the old items so pages are not appended twice.
        page = 1;
        endReached = false;
        emptyShown = false;
        View view = getView();
        if (view != null) view.findViewById(R.id.list_empty_info).setVisibility(View.GONE);
        // Relies on items and the adapter already existing, which showData sets up from
        // onViewCreated.
        items.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        requestPersons(page, false);
    }

    @Override
    public void onPersonClick(View view, int personID, String personName, String personImageUrl) {
        Intent i = new Intent(getActivity(), PersonActivity.class);
        i.putExtra("personID", personID);
        i.putExtra("personName", personName);
        i.putExtra("personImage", personImageUrl);
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                view, getString(R.string.transition_person_thumb_image)).toBundle();
        ActivityCompat.startActivity(getActivity(), i, options);
    }

    @Override
    public void loadNextPage() {
        loadingMore = true;
        // Pre-increment advances page before the request, so after page 1 the first call asks for
        // page 2.
        requestPersons(++page, true);
    }

    // RetryListener
    @Override
    public void onRetry() {
        ConnectionErrorDialogs.dismissConnectionError(getFragmentManager());
        showData();
    }

    @Override
    public boolean shouldLoad() {
        return !loadingMore && !endReached;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.productId = args.getInt("productID", 0);
            // The default is an empty string, which requestPersons treats as no search.
            this.search = args.getString("search", "");
            this.showToday = args.getBoolean("personToday", false);
        }
        page = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_endless_recycler, container, false);

        // Setup recycler
        recyclerView = (EndlessRecyclerView) view.findViewById(R.id.base_list);
        recyclerView.setHasFixedSize(true);
        // Integer division halves the resource value, so 5 gives 2 columns.
        int cols = getResources().getInteger(R.integer.cards_span_count) / 2;
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), cols));

        setupRefreshLayout(view);

        // Below the minimum profile level, pull-to-refresh is turned off.
        if (!ProfileUtils.hasMinimumLevel(getContext())) {
            disableRefresh();
        }

        recyclerView.setPager(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        showData();
    }

    @Override
    public boolean onMarketNetworkRequestFail(int what, boolean fatal) {
        loadingMore = false;
        stopRefreshing();
        if (!fatal) {
            // After a whole number of full pages, for example 48 items with perPage 24, a
            // non-fatal failure is taken to mean there is no further page. When the count is not a
            // multiple, the last success has already set endReached.
            if (items.size() % perPage == 0) {
                if (items.size() == 0) {
                    // Show empty-message if no item exists.
                    showEmpty();
                } else {
                    // Stop further scrolling.
                    endReached = true;
                }
            }
        }
        if (fatal) {
            ConnectionErrorDialogs.showConnectionError(getFragmentManager(), this, R.id.list_container, false);
        }
        return fatal;
    }

    @Override
    public boolean onMarketNetworkRequestConnectionError(int what) {
        // A connection error always opens the retry dialog and reports itself handled by returning
        // true.
        ConnectionErrorDialogs.showConnectionError(getFragmentManager(), this, R.id.list_container, true);
        loadingMore = false;
        stopRefreshing();
        return true;
    }

    @Override
    public void onMarketNetworkRequestSuccess(int what, JSONObject rsp) {
        // A response that arrives after the fragment is detached is dropped, so its callbacks
        // never touch a missing view or activity.
        if (isDetached()) {
            return;
        }
        try {
            JSONArray personsArray = rsp.optJSONArray("list");
            if (personsArray != null) {
                for (int i = 0; i < personsArray.length(); i++) {
                    // Populate persons.
                    JSONObject personJson = personsArray.getJSONObject(i);
                    final Person p = new Person();
                    p.parse(getActivity().getApplicationContext(), personJson);
                    // Append item
                    items.add(p);
                }
                // A page shorter than perPage is the last one.
                endReached = personsArray.length() < perPage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a parse exception, so persons appended before the bad entry still show
        // and loading state is cleared.
        recyclerView.getAdapter().notifyDataSetChanged();
        loadingMore = false;
        stopRefreshing();
    }
}
