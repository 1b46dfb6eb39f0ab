/*
 * Shows the market's categories in a vertical list and turns a tap into a products screen filtered
 * by that category or by one of its subcategories. onCreateView builds the list and calls refresh,
 * which reuses categories already in memory or sends a request whose success callback refills the
 * list and sets a new adapter. The adapter and its holders read the fragment's own categories
 * field, so that list must exist before an adapter is attached. Failures show a connection error
 * view whose retry runs refresh again. Stopping the fragment cancels the requests sent under its
 * tag.
 */
package com.welmenex.irib.market.category;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Category;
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

/**
 * Categories tab: loads the category tree from the market server and opens a product list
 * filtered by the chosen category.
 */
public final class CategoriesFragment extends SwipeRefreshFragment implements RetryListener, MarketRequest.MarketCallback {
    /**
     * Shared by the adapter, the click handler and the network callbacks; refresh creates it, so
     * it is non-null once a view has been built.
     */
    List<Category> categories;
    private RecyclerView categoriesList;

    /**
     * Sends an empty parameter map as request type 0 under the tag that onStop cancels; useCache
     * true lets the answer come from the cache, false goes to the server.
     */
    private void loadCategories(boolean useCache) {
        startRefreshing();
        MarketRequest request = new MarketRequest(getActivity(), new HashMap<String, String>(), 0, this, false);
        request.fetch("CategoriesFragment", useCache, 60);
    }

    private void refresh() {
        if (categories == null)
            categories = new ArrayList<>();
        // Categories kept from an earlier view are rebound without a network call; an empty list,
        // which includes the first time, is loaded with the cache allowed.
        if (categories.size() > 0)
            categoriesList.setAdapter(new CategoriesAdapter(getActivity()));
        else
            loadCategories(true);
    }

    @Override
    public final void refreshData() {
        // A pull to refresh always bypasses the cache.
        loadCategories(false);
    }

    final void onCategoryClick(int position) {
        Category category = categories.get(position);
        // A category with subcategories shows them; each opens its products as a category does.
        if (category.hasSubcategories()) {
            String[] names = new String[category.getSubcategories().size()];
            for (int i = 0; i < names.length; i++)
                names[i] = category.getSubcategories().get(i).name;
            new AlertDialog.Builder(getActivity()).setTitle(category.name).setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row in names, and names was filled in the same order as
                    // getSubcategories, so the index picks the matching subcategory.
                    openProducts(category.getSubcategories().get(which));
                }
            }).show();
            return;
        }
        openProducts(category);
    }

    final void openProducts(Category category) {
        Intent intent = new Intent(getActivity(), ProductsListActivity.class);
        intent.putExtra("caption", category.name);
        ListParams params = new ListParams();
        // The products screen receives the category id as text in ListParams.category.
        params.category = String.valueOf(category.id);
        intent.putExtra("productsParams", params);
        startActivity(intent);
    }

    @Override
    public final void onMarketNetworkRequestSuccess(int type, JSONObject result) {
        stopRefreshing();
        // The spinner is stopped even when the fragment has been detached, but the list is then
        // left untouched.
        if (!isAdded()) return;
        // The answer replaces the whole list; a missing categories array leaves it empty, and
        // entries that are not JSON objects are skipped.
        categories.clear();
        JSONArray array = result.optJSONArray("categories");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) continue;
                Category category = new Category();
                category.parse(getActivity(), item);
                categories.add(category);
            }
        }
        // A new adapter is set instead of notifying the old one, so the rows always match the
        // rebuilt list.
        categoriesList.setAdapter(new CategoriesAdapter(getActivity()));
    }

    @Override
    public final boolean onMarketNetworkRequestFail(int type, boolean touched) {
        stopRefreshing();
        // Only a touched failure shows the error view and reports itself handled; an untouched one
        // returns false and shows nothing here.
        if (!isAdded() || !touched) return false;
        ConnectionErrorDialogs.showConnectionError(getChildFragmentManager(), this, R.id.list_container, false);
        return true;
    }

    @Override
    public final boolean onMarketNetworkRequestConnectionError(int type) {
        stopRefreshing();
        // A connection error shows the same view with the last argument true, where a failure
        // passes false.
        ConnectionErrorDialogs.showConnectionError(getChildFragmentManager(), this, R.id.list_container, true);
        return true;
    }

    @Override
    public final void onRetry() {
        ConnectionErrorDialogs.dismissConnectionError(getChildFragmentManager());
        // With categories filled meanwhile this only rebinds; with an empty list it loads again,
        // cache allowed.
        refresh();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_recycler_noad, container, false);
        categoriesList = (RecyclerView) view.findViewById(R.id.base_list);
        categoriesList.setHasFixedSize(true);
        categoriesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        setupRefreshLayout(view);
        // Pull to refresh is switched off for users below the profile's minimum level.
        if (!ProfileUtils.hasMinimumLevel(getContext())) disableRefresh();
        refresh();
        return view;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cancelling here means no answer reaches the fragment while it is stopped; if the list is
        // still empty, the next onCreateView loads it again.
        BaseNetworkTask.cancelRequests(getActivity(), "CategoriesFragment");
    }

    final class CategoriesAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        private LayoutInflater inflater;

        CategoriesAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getItemCount() {
            return categories.size();
        }

        @Override
        public final CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(inflater.inflate(R.layout.categories_row, parent, false));
        }

        @Override
        public final void onBindViewHolder(CategoryViewHolder holder, int position) {
            Category category = categories.get(position);
            holder.nameView.setText(category.name);
            holder.countView.setText(category.count);
        }
    }

    final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView countView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.category_name);
            countView = (TextView) itemView.findViewById(R.id.category_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // getAdapterPosition gives the holder's current row, which is the index into
            // categories.
            onCategoryClick(getAdapterPosition());
        }
    }
}
