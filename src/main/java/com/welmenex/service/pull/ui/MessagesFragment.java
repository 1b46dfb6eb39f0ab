/*
 * Lists up to 100 stored messages, newest first, and opens MessageActivity for a tapped one.
 * loadMessages runs on every onStart and on each pull-to-refresh, replacing the adapter with one
 * over a fresh cursor and closing the previous cursor. Tapping a row passes its message_id under
 * the "messageId" extra, the key MessageActivity reads.
 */
package com.welmenex.service.pull.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.profile.ProfileUtils;
import com.welmenex.irib.ui.SwipeRefreshFragment;
import com.welmenex.service.pull.store.MessagesDb;

public final class MessagesFragment extends SwipeRefreshFragment implements MessagesAdapter.ItemClickListener {

    private RecyclerView listView;
    /** The list's cursor, closed when a new load replaces it. */
    private Cursor cursor;

    private void loadMessages() {
        MessagesDb db = MessagesDb.getInstance(getActivity());
        db.db = db.getReadableDatabase();
        // The projection order fixes MessagesAdapter's positions (1 message_id, 2 title, 3
        // headline, 4 thumb), and "_id DESC" orders rows by insertion id rather than by
        // receive_time.
        Cursor c = db.db.query("messages",
                new String[]{"_id", "message_id", "title", "headline", "thumb", "receive_time", "message_read"},
                null, null, null, null, "_id DESC", "100");

        if (c != null)
            c.moveToFirst();

        db.closeDatabase();
        listView.setAdapter(new MessagesAdapter(getActivity(), c, this));
        // The old cursor is closed only after the new adapter has replaced the one reading it.
        if (cursor != null)
            cursor.close();
        cursor = c;

        if (c.getCount() <= 0) {
            AppUtils.setTextOrHideById(getView(), R.id.list_empty_info, getString(R.string.message_list_empty));
        }
    }

    @Override
    protected final void refreshData() {
        loadMessages();
        stopRefreshing();
    }

    @Override
    public final void onItemClick(int id) {
        Intent intent = new Intent(getContext(), MessageActivity.class);
        intent.putExtra("messageId", id);
        startActivity(intent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_recycler_noad, container, false);
        listView = (RecyclerView) v.findViewById(R.id.base_list);
        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        setupRefreshLayout(v);

        // Below the minimum profile level, pull-to-refresh is turned off, though the list still
        // loads in onStart.
        if (!ProfileUtils.hasMinimumLevel(getContext())) {
            disableRefresh();
        }

        return v;
    }

    @Override
    public final void onStart() {
        super.onStart();
        loadMessages();
    }
}
