/*
 * Binds a list of Banner entries to grid rows. Each row shows the title as its caption, the url
 * field as count text, and an icon fetched by the entry's id. When AppConfig.showBackgrounds is
 * set, it also shows a background image with a position-dependent transform. Each view holder
 * keeps the click listener given at construction and reports clicks as adapter positions.
 */
package com.welmenex.irib.market.browse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmenex.irib.AppConstants;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Banner;
import ir.yrajabi.AppConfig;

import java.util.List;

public final class GenresAdapter extends RecyclerView.Adapter<GenresAdapter.GenreViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private List<Banner> genres;
    private OnGenreClickListener listener;

    public GenresAdapter(Context context, List<Banner> genres, OnGenreClickListener listener) {
        this.context = context;
        this.genres = genres;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return genres != null ? genres.size() : 0;
    }

    @Override
    public final GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.genres_row, parent, false);
        return new GenreViewHolder(view, listener);
    }

    @Override
    public final void onBindViewHolder(GenreViewHolder holder, int position) {
        Banner genre = genres.get(position);
        holder.captionView.setText(genre.title);
        // The url field carries the count text that GenresListFragment stores there;
        // AppUtils.setTextOrHide handles the display.
        AppUtils.setTextOrHide(holder.countView, genre.url);
        // Image paths are built from the numeric id, so id 7 loads ".../genres/7.png".
        Glide.with(context).load("http://dl.media.example/app/genres/" + genre.id + ".png").into(holder.iconView);
        // The holder looks up backgroundView under this same flag, so the background is loaded
        // only when that view was found.
        if (AppConfig.showBackgrounds) {
            Glide.with(context).load("http://dl.media.example/app/genres/bg/" + genre.id + ".jpg")
                    .apply(new com.bumptech.glide.request.RequestOptions().transform(AppConstants.getGlideTransform(position)))
                    .into(holder.backgroundView);
        }
    }

    public interface OnGenreClickListener {
        public void onGenreClick(int position);
    }

    public static final class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView backgroundView;
        TextView captionView;
        TextView countView;
        ImageView iconView;
        public OnGenreClickListener listener;

        public GenreViewHolder(View itemView, OnGenreClickListener listener) {
            super(itemView);
            // The background view is looked up only when backgrounds are enabled; otherwise the
            // field stays null.
            if (AppConfig.showBackgrounds)
                backgroundView = (ImageView) itemView.findViewById(R.id.genre_bg);
            countView = (TextView) itemView.findViewById(R.id.genre_count);
            captionView = (TextView) itemView.findViewById(R.id.genre_caption);
            iconView = (ImageView) itemView.findViewById(R.id.genre_icon);
            this.listener = listener;
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // Reports the holder's current adapter position rather than the position it was bound
            // at.
            listener.onGenreClick(getAdapterPosition());
        }
    }
}
