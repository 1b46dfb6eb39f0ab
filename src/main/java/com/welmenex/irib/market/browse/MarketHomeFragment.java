/*
 * Loads and shows the market home screen. An authenticated MarketRequest carries a scheme header;
 * its success callback parses the "sections" array into ItemGroups, inserts ad placeholder rows
 * and installs a new HomeSectionsAdapter over the shared sections list. It then hands the
 * response's "slides" and "slidetime" to the host activity when the activity implements
 * OnSlidesLoadedListener. A section tap opens the link stored in that section, and a product tap
 * opens ProductActivity with a shared-element transition. Request errors stop refreshing and may
 * show a retry dialog whose retry path calls refresh.
 */
package com.welmenex.irib.market.browse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmenex.irib.Analytics;
import com.welmenex.irib.AppConstants;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Item;
import com.welmenex.irib.market.models.ItemGroup;
import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.irib.market.product.ProductsAdapter;
import com.welmenex.irib.network.ConnectionErrorDialogs;
import com.welmenex.irib.network.MarketRequest;
import com.welmenex.irib.network.RetryListener;
import com.welmenex.irib.profile.ProfileUtils;
import com.welmenex.irib.ui.SwipeRefreshFragment;

import ir.yrajabi.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MarketHomeFragment extends SwipeRefreshFragment implements RetryListener, MarketRequest.MarketCallback, HomeSectionsAdapter.OnSectionClickListener, ProductsAdapter.OnProductClickListener {
    RecyclerView sectionsList;
    List<ItemGroup> sections;
    /**
     * The last non-zero width of the list, reused when the list has not been laid out yet and
     * reports a width of 0.
     */
    private int cachedWidth;

    private void loadSections(boolean isForced) {
        startRefreshing();
        Map<String, String> headers = new HashMap<>();
        // Authentication parameters are added to this header map before the request is built.
        headers.put("scheme", "mobile-tv");
        MarketRequest request = new MarketRequest(getActivity(), ProfileUtils.addAuthParams(getActivity(), headers), 3, this, false);
        // The request tag is the host activity's class name.
        request.fetch(getActivity().getClass().getName(), isForced, 10);
    }

    private void refresh() {
        if (sections == null)
            sections = new ArrayList<>();
        // Data already loaded is rebound without a request; an empty list forces a fetch.
        if (sections.size() > 0) {
            setupAdapter();
        } else {
            loadSections(true);
        }
    }

    private void setupAdapter() {
        // Uses the current width when it is positive and updates cachedWidth with it; otherwise it
        // passes the previous cachedWidth, which is 0 before the first layout.
        sectionsList.setAdapter(new HomeSectionsAdapter(getActivity(), sections,
                (cachedWidth = sectionsList.getWidth() > 0 ? sectionsList.getWidth() : cachedWidth),
                !AppConfig.showBackgrounds, this, this));
    }

    @Override
    protected final void refreshData() {
        // Swipe refresh does not force the request, while refresh does.
        loadSections(false);
    }

    @Override
    public final void onSectionClick(int position) {
        ItemGroup section = sections.get(position);
        // The section title field holds the link parsed from "link" in the response.
        AppUtils.openUrl(getContext(), section.title);
        Analytics.logFeaturedClick("Block", false);
    }

    @Override
    public final void onProductClick(View view, int productID, String productName, String productThumbImage) {
        Intent intent = new Intent(getActivity(), ProductActivity.class);
        intent.putExtra("productID", productID);
        intent.putExtra("productName", productName);
        intent.putExtra("productThumbImage", productThumbImage);
        // The clicked thumbnail view is the shared element, matched by the transition name string
        // in ProductActivity.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, getString(R.string.transition_product_thumb_image));
        ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
        Analytics.logFeaturedClick("Product", false);
    }

    @Override
    public final boolean onMarketNetworkRequestConnectionError(int actionType) {
        stopRefreshing();
        // The dialog goes through getFragmentManager here, not the child manager that
        // GenresListFragment uses.
        ConnectionErrorDialogs.showConnectionError(getFragmentManager(), this, R.id.list_container, true);
        return true;
    }

    @Override
    public final boolean onMarketNetworkRequestFail(int actionType, boolean touched) {
        stopRefreshing();
        boolean handled = false;
        // A dialog appears only for touched failures, and only those are reported as handled.
        if (touched) {
            ConnectionErrorDialogs.showConnectionError(getFragmentManager(), this, R.id.list_container, false);
            handled = true;
        }
        return handled;
    }

    @Override
    public final void onMarketNetworkRequestSuccess(int actionType, JSONObject result) {
        stopRefreshing();
        // A detached fragment skips parsing entirely, so sections keeps its previous contents.
        if (!isAdded()) return;
        try {
            sections.clear();
            JSONArray array = result.optJSONArray("sections");
            // A response without sections shows none.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Sections get ids 1, 2, 3 and so on, never -1, so they cannot be mistaken for ad
                // rows and each has its own product adapter cache key.
                ItemGroup itemGroup = new ItemGroup(i + 1);
                itemGroup.subtitle = item.optString("title");
                // The link is stored in title and later passed to AppUtils.openUrl on click.
                itemGroup.title = item.optString("link");
                try {
                    // A missing or malformed color makes parseColor throw, and 0 then tells the
                    // adapter to use the default title color.
                    itemGroup.count = Color.parseColor(item.optString("titlecolor"));
                } catch (Exception ex) {
                    itemGroup.count = 0;
                }
                try {
                    // The background color falls back to 0, which is fully transparent, when it
                    // cannot be parsed.
                    itemGroup.sortOrder = Color.parseColor(item.optString("bgcolor"));
                } catch (Exception ex) {
                    itemGroup.sortOrder = 0;
                }
                // An empty "bg" leaves code empty, which the adapter treats as a section without
                // an image.
                itemGroup.code = item.optString("bg");
                JSONArray items = item.optJSONArray("list");
                if (items != null) {
                    List<Item> list = new ArrayList<>();
                    Item product;
                    JSONObject productObject;
                    // One Random per section supplies each product's placeholder color.
                    Random random = new Random();
                    for (int j = 0; j < items.length(); j++) {
                        product = new Item();
                        productObject = items.optJSONObject(j);
                        // Entries in "list" that are not JSON objects are skipped, so a section
                        // can have fewer products than entries.
                        if (productObject != null) {
                            product.parseJson(productObject);
                            // each product gets a random placeholder color
                            product.colorRes = AppConstants.materialColors800[random.nextInt(AppConstants.materialColors800.length)];
                            list.add(product);
                        }
                    }
                    itemGroup.items = list;
                }
                sections.add(itemGroup);
            }
            // ad rows are inserted at the positions given by the server
            JSONArray ads = result.optJSONArray("ads");
            if (ads != null) {
                for (int i = 0; i < ads.length(); i++) {
                    int position = ads.optInt(i);
                    // Ads are inserted in response order, so each later position counts rows
                    // already added by earlier ads; a position past the end puts the ad last.
                    sections.add(Math.min(position, sections.size()), new ItemGroup(-1));
                }
            }
            // Any exception above skips this call and the slide hand-off, so the list keeps its
            // previous adapter over a partly rebuilt sections list.
            setupAdapter();
            JSONArray slides = result.optJSONArray("slides");
            // The slide time defaults to 4000 when the response omits it.
            int slideTime = result.optInt("slidetime", 4000);
            FragmentActivity activity = getActivity();
            // The slides array is handed over even when it is null, that is, when the response has
            // no "slides".
            if (activity instanceof OnSlidesLoadedListener) {
                ((OnSlidesLoadedListener) activity).onSlidesLoaded(slides, slideTime);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onRetry() {
        // The dialog is dismissed before refresh; refresh then loads again, since a failed request
        // leaves sections empty.
        ConnectionErrorDialogs.dismissConnectionError(getFragmentManager());
        refresh();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_recycler_noad, container, false);

        sectionsList = (RecyclerView) view.findViewById(R.id.base_list);
        sectionsList.setHasFixedSize(true);
        sectionsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        setupRefreshLayout(view);
        // Users below the minimum profile level get the list without pull-to-refresh.
        if (!ProfileUtils.hasMinimumLevel(getContext())) disableRefresh();
        refresh();
        return view;
    }
}
