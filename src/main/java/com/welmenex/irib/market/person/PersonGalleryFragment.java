/*
 * Shows a person's photo gallery as a grid inside a swipe-to-refresh layout. onCreate reads the
 * person id from the arguments. onCreateView builds the grid and either rebinds photos already
 * held or requests them with cache allowed, while a swipe requests them again without cache. Each
 * request turns the refresh indicator on and every callback turns it off; on success the shared
 * photos list is refilled and a new adapter is bound. Retry from the error dialog runs the same
 * show-or-load step.
 */
package com.welmenex.irib.market.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmenex.irib.R;
import com.welmenex.irib.market.FullImageActivity;
import com.welmenex.irib.network.ConnectionErrorDialogs;
import com.welmenex.irib.network.MarketRequest;
import com.welmenex.irib.network.RetryListener;
import com.welmenex.irib.ui.SwipeRefreshFragment;
import com.welmenex.irib.ui.widgets.GridAutofitLayoutManager;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PersonGalleryFragment extends SwipeRefreshFragment
        implements RetryListener, MarketRequest.MarketCallback, PersonGalleryAdapter.OnPhotoClickListener {

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int personId;
    private RecyclerView recyclerView;
    /**
     * The same list object is handed to each adapter, so clearing and refilling it on success
     * changes what the next bound adapter shows.
     */
    List<String> photos;


    private void loadPhotos(boolean cache) {
        // The indicator is turned on here and turned off by whichever of the three callbacks
        // answers.
        startRefreshing();

        Map<String, String> params = new HashMap<>();
        params.put("person", String.valueOf(personId));

        // The only request this fragment makes, which is why the callbacks never check the request
        // id.
        MarketRequest request = new MarketRequest(getActivity(), params,
                12, this, false);

        request.fetch(BetterActivity.TAG, cache, 60);
    }


    /* load gallery photos */
    private void showPhotos() {
        // Creates the list on first use; a list that already holds photos, as when the view is
        // recreated, is rebound without a request.
        if (photos == null)
            photos = new ArrayList<>();

        if (photos.size() > 0) {
            bindAdapter();
        }
        else {
            loadPhotos(true);
        }
    }


    /* bind gallery adapter to recycler view */
    private void bindAdapter() {
        recyclerView.setAdapter(new PersonGalleryAdapter(getActivity(), photos, this));
    }


    /* refresh list on swipe */
    @Override
    protected void refreshData() {
        loadPhotos(false);
    }


    /* open photo on fullscreen page */
    @Override
    public void onPhotoClick(String photo) {
        Intent intent = new Intent(getActivity(), FullImageActivity.class);
        intent.putExtra("url", photo);
        startActivity(intent);
    }


    /* reload when connection error action button clicked */
    @Override
    public void onRetry() {
        ConnectionErrorDialogs.dismissConnectionError(getChildFragmentManager());
        showPhotos();
    }


    /* initialize */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null)
            personId = bundle.getInt("personID");
    }


    /* create layout */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_recycler, container, false);

        // initializing list
        recyclerView = (RecyclerView) view.findViewById(R.id.base_list);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(getActivity(),
                                getResources().getInteger(R.integer.person_gallery_photo_width_dips)));

        setupRefreshLayout(view);
        // The refresh layout is set up before showPhotos, because the load may start the indicator
        // right away.
        showPhotos();

        return view;
    }


    /* handle connection failure error */
    @Override
    public boolean onMarketNetworkRequestConnectionError(int request) {
        stopRefreshing();
        ConnectionErrorDialogs.showConnectionError(
                getChildFragmentManager(), this, R.id.list_container, true);
        return true;
    }


    /* handle network request fail error */
    @Override
    public boolean onMarketNetworkRequestFail(int request, boolean connection) {
        stopRefreshing();

        // A failure flagged as a connection problem shows the retry dialog. Otherwise the
        // empty-gallery message is shown. If the view is already gone, nothing is shown and false
        // is returned.
        if (connection) {
            ConnectionErrorDialogs.showConnectionError(
                    getChildFragmentManager(), this, R.id.list_container, false);
            return true;
        }

        View view = getView();
        if (view == null)
            return false;

        TextView emptyView = (TextView) view.findViewById(R.id.list_empty_info);
        emptyView.setText(R.string.person_empty_gallery);
        emptyView.setVisibility(View.VISIBLE);

        return true;
    }


    /* populate gallery with result */
    @Override
    public void onMarketNetworkRequestSuccess(int request, JSONObject response) {
        stopRefreshing();

        // Cleared first so a refresh replaces the photos rather than adding to them. A missing
        // photos array leaves the list empty, an error partway through keeps the entries read so
        // far, and the adapter is rebound either way.
        photos.clear();
        String photo;

        try {
            JSONArray photoList = response.optJSONArray("photos");
            if (photoList != null) {

                for (int i = 0; i < photoList.length(); i++) {
                    photo = photoList.getString(i);
                    photos.add(photo);
                }
            }

        } catch (Exception e) { e.printStackTrace(); }

        bindAdapter();
    }

}
