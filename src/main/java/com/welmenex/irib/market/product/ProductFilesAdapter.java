/*
 * Shows a list of MediaFile entries in a list view using two row layouts. Files with a positive
 * quality get a row with a size and a bitrate icon, and the rest get a title-only row.
 * getItemViewType and getViewTypeCount let the list hand getView only recycled views of the
 * matching layout, so the holder read from the view's tag always has the fields that row needs.
 */
package com.welmenex.irib.market.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmenex.irib.R;
import com.welmenex.irib.market.models.MediaFile;

import java.util.List;

public final class ProductFilesAdapter extends BaseAdapter
{
	static final class ProductFilesViewHolder
	{
		ImageView bitrateView;
		TextView sizeView;
		TextView titleView;
	}

	/**
	 * The adapter keeps this list as given and reads it on every call, so changes to the caller's
	 * list show on the next redraw.
	 */
	private List<MediaFile> items;

	private LayoutInflater inflater;

	public ProductFilesAdapter(Context context, List<MediaFile> items)
	{
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount()
	{
		return items.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		// The row position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public final int getItemViewType(int position)
	{
		// This must match the layout choice in getView: type 1 rows have size and bitrate views,
		// type 0 rows have only a title.
		if (items.get(position).quality > 0)
			return 1;
		else
			return 0;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parentView)
	{
		final MediaFile item = items.get(position);
		final int quality = item.quality;

		ProductFilesViewHolder holder;

		if (view == null)
		{
			holder = new ProductFilesViewHolder();

			if (quality > 0)
			{
				view = inflater.inflate(R.layout.product_files_row, null);
				holder.bitrateView = (ImageView) view.findViewById(R.id.product_file_bitrate);
				holder.sizeView = (TextView) view.findViewById(R.id.product_file_size);
			}
			else
				view = inflater.inflate(R.layout.product_files_row_adaptive, null);

			holder.titleView = (TextView) view.findViewById(R.id.product_file_title);
			view.setTag(holder);
		}
		else
			holder = (ProductFilesViewHolder) view.getTag();

		// An empty title falls back to the label at index quality, so quality must be a valid
		// index into qualityLabels, including 0 for adaptive rows.
		if (item.title.length() > 0)
			holder.titleView.setText(item.title);
		else
			holder.titleView.setText(MediaFile.qualityLabels[quality]);

		if (quality > 0)
		{
			holder.sizeView.setText(item.size);
			// Like the title label, the icon is looked up by quality, so bitrateIcons needs an
			// entry for every positive quality that occurs.
			holder.bitrateView.setImageResource(MediaFile.bitrateIcons[quality]);
		}

		return view;
	}

	@Override
	public final int getViewTypeCount()
	{
		return 2;
	}
}
