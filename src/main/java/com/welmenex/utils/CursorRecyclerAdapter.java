/*
 * Shows each row of a database cursor as one RecyclerView item. An inner observer registered on
 * the cursor sets dataValid on change or invalidation and asks the view to refresh. Count, ids and
 * binding read the cursor only while dataValid holds, and subclasses fill holders through
 * bindCursor.
 */
package com.welmenex.utils;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.BaseColumns;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	private DataSetObserver changeObserver;
	boolean dataValid;
	private Cursor cursor;
	private int rowIdColumn;

	public CursorRecyclerAdapter(Cursor c) {
		cursor = c;
		dataValid = cursor != null;
		// With no cursor the id column is -1 and no observer is registered.
		rowIdColumn = dataValid ? cursor.getColumnIndex(BaseColumns._ID) : -1;
		changeObserver = new CursorChangeObserver();
		if (cursor != null) {
			cursor.registerDataSetObserver(changeObserver);
		}
	}

	@Override
	public final int getItemCount() {
		if (dataValid && cursor != null)
			return cursor.getCount();
		return 0;
	}

	@Override
	public final long getItemId(int position) {
		// moveToPosition fails for positions outside the cursor, which yields id 0.
		if (dataValid && cursor != null && cursor.moveToPosition(position))
			return cursor.getLong(rowIdColumn);
		return 0;
	}

	@Override
	public final void onBindViewHolder(VH holder, int position) {
		if (!dataValid)
			throw new IllegalStateException("this should only be called when the cursor is valid");
		// The cursor is left on the bound row, so bindCursor reads that row's columns directly.
		if (!cursor.moveToPosition(position))
			throw new IllegalStateException("couldn't move cursor to position " + position);
		bindCursor(holder, cursor);
	}

	public abstract void bindCursor(VH holder, Cursor cursor);

	// Item ids come from the cursor's _id column, so ids are always reported as stable.
	@Override
	public final void setHasStableIds(boolean hasStableIds) {
		super.setHasStableIds(true);
	}

	private final class CursorChangeObserver extends DataSetObserver {
		/**
		 * Both callbacks only set dataValid and trigger a full refresh; while invalid,
		 * getItemCount reports 0.
		 */
		@Override
		public final void onChanged() {
			super.onChanged();
			dataValid = true;
			notifyDataSetChanged();
		}

		@Override
		public final void onInvalidated() {
			super.onInvalidated();
			dataValid = false;
			notifyDataSetChanged();
		}
	}
}
