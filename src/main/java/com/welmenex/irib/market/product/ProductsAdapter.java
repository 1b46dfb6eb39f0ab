/*
 * Binds a list of Item objects to grid cards, each with a thumbnail loaded over a background
 * colour, the name, and a price line controlled by the PriceMode fixed at construction. The
 * adapter keeps the caller's list by reference, so the owner adds items to it and then notifies
 * the adapter. Taps go back to the listener with the thumbnail view and the item's id, name and
 * thumbnail address.
 */
package com.welmenex.irib.market.product;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Item;

import java.util.List;

/**
 * Product cards: thumbnail on the item's colour, name and, unless priceless, the price.
 */
public final class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductViewHolder> {
    /**
     * MODE_PRICELESS hides the price line; MODE_PRICE shows the free text or the price with the
     * currency name.
     */
    public enum PriceMode {MODE_PRICELESS, MODE_PRICE}

    public interface OnProductClickListener {
        void onProductClick(View view, int productID, String productName, String productThumbImage);
    }

    private Context context;
    private List<Item> items;
    private OnProductClickListener listener;
    private PriceMode priceMode;

    public ProductsAdapter(Context context, List<Item> items, OnProductClickListener listener, PriceMode priceMode) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.priceMode = priceMode;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public final ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_card_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(ProductViewHolder holder, int position) {
        Item item = items.get(position);
        holder.nameView.setText(item.name);
        // colorRes is a colour resource id; painting it behind the image colours the card while
        // Glide loads the thumbnail.
        holder.thumbView.setBackgroundColor(context.getResources().getColor(item.colorRes));
        Glide.with(context).load(item.thumb).apply(AppUtils.imageRequestOptions).into(holder.thumbView);
        if (priceMode == PriceMode.MODE_PRICELESS) {
            holder.priceView.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because holders are reused across rows.
            holder.priceView.setVisibility(View.VISIBLE);
            holder.priceView.setText(item.isFree() ? context.getString(R.string.product_price_free)
                    : item.priceText + " " + AppUtils.getCurrencyName(context));
        }
    }

    final class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbView;
        TextView nameView;
        TextView priceView;

        ProductViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.product_card_thumb);
            nameView = (TextView) itemView.findViewById(R.id.product_card_name);
            priceView = (TextView) itemView.findViewById(R.id.product_card_price);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition is negative when the holder has no position, and a shrunk list
            // could leave it past the end; such taps are ignored.
            if (position < 0 || position >= items.size()) return;
            Item item = items.get(position);
            // thumbView is passed so the receiver can use it as the shared element of the screen
            // transition.
            listener.onProductClick(thumbView, item.id, item.name, item.thumb);
        }
    }
}
