/*
 * Lists the signed-in user's subscriptions in a RecyclerView with swipe-to-refresh.
 * loadSubscriptions sends a market request of type 27 with the user's auth parameters. The first
 * load after the view is created and a retry may use the cache, while a pull to refresh always
 * goes to the network. The response fills the subscriptions list, which the adapter holds by
 * reference, so the callbacks change that list in place and then notify the adapter. A failure
 * shows either the empty text or an error dialog whose retry calls onRetry.
 */
package com.welmenex.irib.market.subscription;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Subscription;
import com.welmenex.irib.network.ConnectionErrorDialogs;
import com.welmenex.irib.network.MarketRequest;
import com.welmenex.irib.network.RetryListener;
import com.welmenex.irib.profile.ProfileUtils;
import com.welmenex.irib.ui.SwipeRefreshFragment;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's subscriptions (market API getusersubs): provider name and dates.
 */
public final class SubscriptionsFragment extends SwipeRefreshFragment
        implements RetryListener, MarketRequest.MarketCallback {

    /**
     * Shared with SubscriptionAdapter, which keeps this same list rather than a copy; assigning a
     * new list to the field instead of clearing this one would leave the adapter showing stale
     * rows.
     */
    final List<Subscription> subscriptions = new ArrayList<>();
    private RecyclerView list;

    private void loadSubscriptions(boolean useCache) {
        // Shows the refresh spinner; each of the three callbacks below stops it.
        startRefreshing();
        MarketRequest req = new MarketRequest(getActivity(),
                ProfileUtils.addAuthParams(getContext(), new HashMap<String, String>()),
                27, this, false);
        // Requests go out under BetterActivity.TAG, so they can be cancelled together with the
        // other screens' requests.
        req.fetch(BetterActivity.TAG, useCache, 0);
    }

    private void showEmpty(boolean empty) {
        View rootView = getView();
        // The response can arrive after the view is gone, and then there is nothing to update.
        if (rootView == null)
            return;
        TextView emptyView = (TextView) rootView.findViewById(R.id.list_empty_info);
        // The text is set on each call, so the empty-info view always shows this screen's message.
        emptyView.setText(R.string.subscriptions_empty);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshData() {
        // A pull to refresh skips the cache so the list reflects the server.
        loadSubscriptions(false);
    }

    @Override
    public void onRetry() {
        // The error dialog is closed before the new request, which may raise a fresh one if it
        // fails again.
        ConnectionErrorDialogs.dismissConnectionError(getFragmentManager());
        loadSubscriptions(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscriptions, container, false);
        list = (RecyclerView) rootView.findViewById(R.id.subscriptions_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new SubscriptionAdapter(subscriptions));
        setupRefreshLayout(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs once the views exist, since the callbacks use list and the root view.
        loadSubscriptions(true);
    }

    /*========= Market Request Callback ==========*/

    @Override
    public void onMarketNetworkRequestSuccess(int type, JSONObject response) {
        // Skips a response that comes back after the fragment is detached.
        if (isDetached())
            return;
        // The list is rebuilt from scratch, so a second response replaces the first rather than
        // adding to it. A response without a subscriptions array leaves the list empty and shows
        // the empty text.
        subscriptions.clear();
        JSONArray array = response.optJSONArray("subscriptions");
        for (int i = 0; array != null && i < array.length(); i++) {
            Subscription subscription = new Subscription();
            subscription.parseSubscription(array.optJSONObject(i));
            subscriptions.add(subscription);
        }
        list.getAdapter().notifyDataSetChanged();
        showEmpty(subscriptions.isEmpty());
        stopRefreshing();
    }

    @Override
    public boolean onMarketNetworkRequestFail(int type, boolean messageSent) {
        stopRefreshing();
        if (!messageSent) {
            // The server answered that there is nothing to list.
            subscriptions.clear();
            list.getAdapter().notifyDataSetChanged();
            showEmpty(true);
            return false;
        }
        // When messageSent is true, the error dialog is shown inside list_container with this
        // fragment as its retry listener. The last argument is false here and true for connection
        // errors.
        ConnectionErrorDialogs.showConnectionError(getFragmentManager(), this, R.id.list_container, false);
        return true;
    }

    @Override
    public boolean onMarketNetworkRequestConnectionError(int type) {
        stopRefreshing();
        ConnectionErrorDialogs.showConnectionError(getFragmentManager(), this, R.id.list_container, true);
        return true;
    }

    static final class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {
        private final List<Subscription> items;

        /**
         * Keeps the caller's list itself, so items added to it appear after notifyDataSetChanged.
         */
        SubscriptionAdapter(List<Subscription> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SubscriptionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.subscription_row, parent, false));
        }

        @Override
        public void onBindViewHolder(SubscriptionViewHolder holder, int position) {
            Subscription subscription = items.get(position);
            holder.nameView.setText(subscription.name);
            // Both dates are filled into the subscription_dates format string as its first and
            // second arguments.
            holder.datesView.setText(holder.itemView.getContext().getString(
                    R.string.subscription_dates, subscription.startDate, subscription.endDate));
        }

        static final class SubscriptionViewHolder extends RecyclerView.ViewHolder {
            final TextView nameView, datesView;

            SubscriptionViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.subscription_name);
                datesView = (TextView) itemView.findViewById(R.id.subscription_dates);
            }
        }
    }
}
