/*
 * Shows market genres as a grid in a swipe-refresh fragment. onCreateView builds the grid and
 * calls refresh, which either rebinds genres already loaded or forces a MarketRequest. The success
 * callback rebuilds the shared genres list from the "genres" JSON array and installs a fresh
 * adapter. Errors stop the spinner and may show a retry dialog whose retry path calls refresh
 * again. A tapped genre opens ProductsListActivity filtered by that genre's id, and onStop cancels
 * requests made under this fragment's tag.
 */
package com.welmenex.irib.market.browse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Banner;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.irib.network.BaseNetworkTask;
import com.welmenex.irib.network.ConnectionErrorDialogs;
import com.welmenex.irib.network.MarketRequest;
import com.welmenex.irib.network.RetryListener;
import com.welmenex.irib.profile.ProfileUtils;
import com.welmenex.irib.ui.SwipeRefreshFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GenresListFragment extends SwipeRefreshFragment implements RetryListener, MarketRequest.MarketCallback, GenresAdapter.OnGenreClickListener {
    /**
     * Holds the same list object the adapter reads. It is created in refresh and cleared and
     * refilled in place on each successful response.
     */
    List<Banner> genres;
    private RecyclerView genresList;

    private void loadGenres(boolean isForced) {
        startRefreshing();
        HashMap<String, String> headers = new HashMap<>();
        MarketRequest request = new MarketRequest(getActivity(), headers, 8, this, false);
        // The tag "GenresListFragment" must match the one passed to cancelRequests in onStop, or
        // pending requests outlive the fragment.
        request.fetch("GenresListFragment", isForced, 60);
    }

    private void refresh() {
        // The success callback calls genres.clear() without a null check, so refresh must run
        // before any request completes.
        if (genres == null)
            genres = new ArrayList<>();
        // A recreated view with genres already loaded is rebound with no network call; an empty
        // list forces a fetch.
        if (genres.size() > 0)
            populateAdapter();
        else
            loadGenres(true);
    }

    private void populateAdapter() {
        GenresAdapter adapter = new GenresAdapter(getActivity(), genres, this);
        genresList.setAdapter(adapter);
    }

    @Override
    protected final void refreshData() {
        // Swipe refresh passes false, while the initial or retry load from refresh passes true.
        loadGenres(false);
    }

    @Override
    public final void onGenreClick(int position) {
        // The position comes from the clicked holder and indexes the same list the adapter shows.
        Banner genre = genres.get(position);
        Intent intent = new Intent(getActivity(), ProductsListActivity.class);
        // The caption is the genres title string, a space, then the genre title.
        intent.putExtra("caption", getString(R.string.product_genres_title) + " " + genre.title);
        ListParams params = new ListParams();
        // The genre id becomes the product list tag, so id 12 gives tag "12".
        params.tag = String.valueOf(genre.id);
        intent.putExtra("productsParams", params);
        startActivity(intent);
    }

    @Override
    public boolean onMarketNetworkRequestConnectionError(int actionType) {
        stopRefreshing();
        // The dialog is shown through the child fragment manager in the list_container area.
        ConnectionErrorDialogs.showConnectionError(getChildFragmentManager(), this, R.id.list_container, true);
        return true;
    }

    @Override
    public void onMarketNetworkRequestSuccess(int actionType, JSONObject result) {
        stopRefreshing();
        // The list is cleared before parsing, so a response without "genres" leaves the grid
        // empty.
        genres.clear();
        try {
            JSONArray array = result.optJSONArray("genres");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Banner banner = new Banner();
                    // optInt and optString give 0 and "" for missing keys, so incomplete entries
                    // are still added.
                    banner.id = item.optInt("id");
                    banner.title = item.optString("name");
                    // The count is converted to local digits and kept in url, where GenresAdapter
                    // shows it.
                    banner.url = AppUtils.toLocalDigits(item.optString("count"));
                    genres.add(banner);
                }
            }
        } catch (Exception ex) {
            // Parse errors are only logged; the entries parsed before the failure are still shown
            // by populateAdapter below.
            ex.printStackTrace();
        }
        populateAdapter();
    }

    @Override
    public boolean onMarketNetworkRequestFail(int actionType, boolean touched) {
        stopRefreshing();
        // Once detached, the fragment shows nothing and reports the failure as unhandled.
        if (!isAdded()) return false;
        else if (touched) {
            // A dialog appears only when touched is true, and the method returns true to mark the
            // failure handled.
            ConnectionErrorDialogs.showConnectionError(getChildFragmentManager(), this, R.id.list_container, false);
            return true;
        }
        return false;
    }

    @Override
    public void onRetry() {
        // The dialog is dismissed before refresh, which forces a new load because the list is
        // still empty.
        ConnectionErrorDialogs.dismissConnectionError(getChildFragmentManager());
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_recycler_noad, container, false);

        genresList = (RecyclerView) view.findViewById(R.id.base_list);
        genresList.setHasFixedSize(true);
        // The number of grid columns comes from a resource integer, so it can vary by
        // configuration.
        genresList.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.cards_span_count)));
        setupRefreshLayout(view);
        // Users below the minimum profile level get the list without pull-to-refresh.
        if (!ProfileUtils.hasMinimumLevel(getContext())) disableRefresh();
        refresh();
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseNetworkTask.cancelRequests(getActivity(), "GenresListFragment");
    }
}
