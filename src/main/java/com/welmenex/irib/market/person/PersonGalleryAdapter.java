/*
 * Shows a grid of photo URLs, each loaded into its cell with Glide, and passes the tapped photo's
 * URL to the listener. Holders keep the adapter's list by reference, so a tap resolves the URL at
 * the holder's current adapter position.
 */
package com.welmenex.irib.market.person;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welmenex.irib.R;

import java.util.List;

public final class PersonGalleryAdapter extends RecyclerView.Adapter {

    public interface OnPhotoClickListener {
        void onPhotoClick(String photo);
    }

    private List<String> photos;
    private OnPhotoClickListener listener;
    private Context context;

    public PersonGalleryAdapter(Context context, List<String> photos, OnPhotoClickListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (photos != null ? photos.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.person_gallery_photo, parent, false);

        return new PhotoViewHolder(view, listener, photos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder vh = (PhotoViewHolder)holder;
        try {
            // Load exceptions are printed and the cell is left as it is.
            Glide.with(context)
                    .load(photos.get(position))
                    .into(vh.photoView);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static final class PhotoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private List<String> photos;
        public OnPhotoClickListener listener;

        /* UI elements */
        ImageView photoView;

        public PhotoViewHolder(View itemView, OnPhotoClickListener listener, List<String> photos) {
            super(itemView);

            this.photos = photos;
            photoView = (ImageView)itemView.findViewById(R.id.person_photo);

            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener PersonGalleryFragment passes opens this URL in FullImageActivity.
            listener.onPhotoClick(photos.get(getAdapterPosition()));
        }
    }
}
