/*
 * Binds each row of the messages cursor to a list item showing the title, headline, thumbnail and
 * a days-ago label, dimmed once read. Each MessageViewHolder keeps the bound row's message_id and
 * passes it to the ItemClickListener on tap, so a click needs no cursor lookup.
 */
package com.welmenex.service.pull.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.utils.CursorRecyclerAdapter;

public final class MessagesAdapter extends CursorRecyclerAdapter {

    private LayoutInflater inflater;
    private ItemClickListener listener;
    private Context context;

    public MessagesAdapter(Context context, Cursor dataCursor, ItemClickListener listener) {
        super(dataCursor);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching lets the row take the parent's layout params
        // while RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.messages_list_row, parent, false);
        return new MessageViewHolder(view, listener);
    }

    @Override
    public final void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        MessageViewHolder vh = (MessageViewHolder) holder;
        // These positional reads match MessagesFragment's projection, so reordering that
        // projection changes what lands here.
        vh.messageId = cursor.getInt(1);
        vh.titleView.setText(cursor.getString(2));
        vh.headlineView.setText(cursor.getString(3));

        // Example: a message received 36 hours ago gives 1.5 days, truncated to 1, so the "ago"
        // string gets 1. Anything under a day, or a future time, gives 0 or less and shows
        // "today".
        long receiveTime = cursor.getLong(cursor.getColumnIndex("receive_time")),
                daysAgo = (System.currentTimeMillis() - receiveTime) / DateUtils.DAY_IN_MILLIS;

        vh.timeView.setText((daysAgo <= 0) ?
                context.getString(R.string.message_receive_time_today) :
                context.getString(R.string.message_receive_time_ago, daysAgo));

        boolean isRead = (cursor.getInt(cursor.getColumnIndex("message_read")) == 1);
        // Read rows fade to 75% opacity, and unread rows stay opaque.
        vh.itemView.setAlpha(isRead ? 0.75f : 1);

        // Glide errors are printed, and the row stays bound without a thumbnail.
        try {
            Glide.with(context)
                    .load(cursor.getString(4))
                    .apply(AppUtils.placeholderRequestOptions)
                    .into(vh.thumbView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView, headlineView, timeView;
        ImageView thumbView;
        /**
         * Overwritten on each bind, so a recycled holder reports the row it currently shows.
         */
        int messageId;
        public ItemClickListener listener;

        public MessageViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.message_title);
            headlineView = (TextView) itemView.findViewById(R.id.message_headline);
            thumbView = (ImageView) itemView.findViewById(R.id.message_thumb_image);
            timeView = (TextView) itemView.findViewById(R.id.message_time);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            listener.onItemClick(messageId);
        }

    }

    public interface ItemClickListener {
        void onItemClick(int messageId);
    }
}
