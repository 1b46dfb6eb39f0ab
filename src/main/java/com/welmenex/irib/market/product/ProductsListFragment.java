/*
 * Shows a paged grid of products matching a ListParams filter and loads further pages as the user
 * scrolls. EndlessRecyclerView asks shouldLoad and then calls loadNextPage; requestProducts sends
 * the page number and size along with the filter. The callbacks clear loading, append parsed items
 * and set endReached or emptyShown, which stop further paging until refreshData resets them.
 * Refreshes and sort changes empty the list and reload page 1 from the server. The item list
 * belongs to the fragment rather than the view, so a rebuilt view reuses it.
 */
package com.welmenex.irib.market.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.welmenex.irib.AppConstants;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Item;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.network.ConnectionErrorDialogs;
import com.welmenex.irib.network.MarketRequest;
import com.welmenex.irib.network.RetryListener;
import com.welmenex.irib.profile.ProfileUtils;
import com.welmenex.irib.ui.SwipeRefreshFragment;
import com.welmenex.irib.ui.widgets.GridAutofitLayoutManager;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged product grid filtered by the "productsParams" argument; "productsSortable" shows the sort
 * choice, "productsUseCache" false always asks the server.
 */
public final class ProductsListFragment extends SwipeRefreshFragment implements EndlessRecyclerView.Pager,
        RetryListener, MarketRequest.MarketCallback, ProductsAdapter.OnProductClickListener {
    private EndlessRecyclerView recyclerView;
    List<Item> items;
    private ListParams params;
    private boolean sortable;
    private boolean useCache = true;
    private int page = 1;
    /**
     * A page with fewer items than this marks the end of the list.
     */
    private int perPage = 24;
    /**
     * Set while a request is out, so shouldLoad does not start another.
     */
    private boolean loading;
    private boolean endReached;
    /**
     * Kept even without a view, so a rebuilt view can show the empty message again.
     */
    private boolean emptyShown;

    private void requestProducts(int page, boolean cache) {
        loading = true;
        startRefreshing();
        Map<String, String> map = new HashMap<>();
        // Same order as ListParams.PARAM_KEYS.
        String[] values = {params.category, params.excludedCategory, params.provider, params.search,
                params.tag, params.sort, params.owned, params.productsInPack, params.packsOfProduct,
                params.minPrice, params.maxPrice, params.person, params.group, params.favorite};
        // Each value is paired with the key at the same index, so the two arrays must stay
        // aligned.
        for (int i = 0; i < ListParams.PARAM_KEYS.length; i++)
            ListParams.putIfNotEmpty(map, ListParams.PARAM_KEYS[i], values[i]);
        map.put("page", String.valueOf(page));
        map.put("perpage", String.valueOf(perPage));
        // Request type 1 with the user's auth params; the callbacks here do not check the type.
        MarketRequest request = new MarketRequest(getActivity(), ProfileUtils.addAuthParams(getActivity(), map), 1, this, false);
        // The cache is used only when the caller allows it and the arguments did not set
        // productsUseCache to false.
        request.fetch(BetterActivity.TAG, cache && useCache, 30);
    }

    private void showEmpty(View view) {
        emptyShown = true;
        if (view == null) return;
        TextView emptyView = (TextView) view.findViewById(R.id.list_empty_info);
        emptyView.setText(R.string.products_empty_info);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void refreshData() {
        page = 1;
        endReached = false;
        emptyShown = false;
        View view = getView();
        if (view != null) view.findViewById(R.id.list_empty_info).setVisibility(View.GONE);
        items.clear();
        // The adapter is notified before the request goes out, so the old cards disappear at once.
        recyclerView.getAdapter().notifyDataSetChanged();
        requestProducts(page, false);
    }

    @Override
    public final boolean shouldLoad() {
        return !loading && !endReached && !emptyShown;
    }

    @Override
    public final void loadNextPage() {
        // page is incremented before the request; a failed page keeps the new number, so onRetry
        // asks for that same page.
        requestProducts(++page, true);
    }

    @Override
    public final void onProductClick(View view, int productID, String productName, String productThumbImage) {
        Intent intent = new Intent(getActivity(), ProductActivity.class);
        intent.putExtra("productID", productID);
        intent.putExtra("productName", productName);
        intent.putExtra("productThumbImage", productThumbImage);
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view,
                getString(R.string.transition_product_thumb_image)).toBundle();
        ActivityCompat.startActivity(getActivity(), intent, options);
    }

    @Override
    public final void onRetry() {
        ConnectionErrorDialogs.dismissConnectionError(getChildFragmentManager());
        // Retries the current page with the cache allowed.
        requestProducts(page, true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            params = args.getParcelable("productsParams");
            sortable = args.getBoolean("productsSortable", false);
            // Without arguments, sorting is hidden and the cache stays on.
            useCache = args.getBoolean("productsUseCache", true);
        }
        if (params == null)
            params = new ListParams();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products_list, container, false);
        recyclerView = (EndlessRecyclerView) view.findViewById(R.id.base_list);
        float density = getResources().getDisplayMetrics().density;
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(getActivity(),
                (int) (getResources().getDimension(R.dimen.product_item_width) / density)));
        setupRefreshLayout(view);
        if (!ProfileUtils.hasMinimumLevel(getContext())) disableRefresh();
        recyclerView.setPager(this);

        final String[] sortValues = getResources().getStringArray(R.array.products_sort_values);
        Spinner sortView = (Spinner) view.findViewById(R.id.products_sort);
        sortView.setVisibility(sortable ? View.VISIBLE : View.GONE);
        // Position 0 is the server's own order, sent as no sort.
        int selected = Arrays.asList(sortValues).indexOf(params.sort);
        if (selected > 0) sortView.setSelection(selected);
        sortView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Position 0 maps to an empty sort, and a null params.sort is read as empty; so
                // the callback for the spinner's initial selection, with no sort given, compares
                // empty to empty and reloads nothing.
                String sort = position == 0 ? "" : sortValues[position];
                if (!sort.equals(params.sort == null ? "" : params.sort)) {
                    params.sort = sort;
                    // A changed sort starts over from page 1 without the cache.
                    refreshData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Items are kept when the view is rebuilt (pager tabs), so only the first view loads.
        boolean firstLoad = items == null;
        if (firstLoad) items = new ArrayList<>();
        // A filter on owned products hides prices on the cards.
        recyclerView.setAdapter(new ProductsAdapter(getActivity(), items, this,
                params.owned != null && params.owned.length() > 0 ? ProductsAdapter.PriceMode.MODE_PRICELESS
                        : ProductsAdapter.PriceMode.MODE_PRICE));
        if (firstLoad) requestProducts(page, true);
        else if (emptyShown) showEmpty(view);
        return view;
    }

    @Override
    public final void onMarketNetworkRequestSuccess(int type, JSONObject response) {
        // loading is cleared before the detach check, so a late answer cannot leave paging
        // blocked.
        loading = false;
        if (!isAdded() || getView() == null) return;
        stopRefreshing();
        JSONArray list = response.optJSONArray("list");
        // A missing list counts as 0 and ends paging below; with perPage 24 a page of 10 ends the
        // list, while a final full page of 24 costs one more request that returns fewer.
        int count = list != null ? list.length() : 0;
        // One Random per page gives each card its own colour.
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            JSONObject object = list.optJSONObject(i);
            if (object == null) continue;
            Item item = new Item();
            item.parse(getActivity(), object);
            item.colorRes = AppConstants.randomColor(random);
            items.add(item);
        }
        // A short page is the last one.
        if (count < perPage) endReached = true;
        recyclerView.getAdapter().notifyDataSetChanged();
        // The empty message appears only when nothing was loaded at all, and it also stops
        // shouldLoad.
        if (items.isEmpty()) showEmpty(getView());
    }

    @Override
    public final boolean onMarketNetworkRequestFail(int type, boolean touched) {
        loading = false;
        if (!isAdded() || getView() == null) return false;
        stopRefreshing();
        if (touched) {
            ConnectionErrorDialogs.showConnectionError(getChildFragmentManager(), this, R.id.list_container, false);
            return true;
        }
        // A refused page (status false) ends the list.
        endReached = true;
        // Paging has ended here too, so an empty list shows the message instead of loading
        // forever.
        if (items.isEmpty()) showEmpty(getView());
        return false;
    }

    @Override
    public final boolean onMarketNetworkRequestConnectionError(int type) {
        loading = false;
        if (!isAdded() || getView() == null) return false;
        stopRefreshing();
        // A connection error shows the retry view whenever a view exists, leaving page and
        // endReached unchanged for the retry.
        ConnectionErrorDialogs.showConnectionError(getChildFragmentManager(), this, R.id.list_container, true);
        return true;
    }
}
