/*
 * Feeds the market home list. Each ItemGroup becomes either an ad row, when its id is -1, or a
 * section row. Section rows reuse ItemGroup fields: subtitle is the header text, count the title
 * color, sortOrder the image background color and code the image URL. Each section row hosts a
 * horizontal product strip whose ProductsAdapter is cached by section id and holds at most ten
 * items. Taps on the row, its more button or its strip report the adapter position to the section
 * listener, and product taps go to the product listener inside each ProductsAdapter.
 */
package com.welmenex.irib.market.browse;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.ItemGroup;
import com.welmenex.irib.market.product.ProductsAdapter;

import java.util.HashMap;
import java.util.List;

public final class HomeSectionsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ItemGroup> sections;
    private boolean hideHeader;
    /**
     * Keyed by section id as a string. Rebinding a recycled row reuses the same ProductsAdapter
     * for as long as this adapter lives.
     */
    private HashMap<String, ProductsAdapter> productAdapters;
    private int thumbWidth;
    private int containerWidth;
    private OnSectionClickListener sectionListener;
    private ProductsAdapter.OnProductClickListener productClickListener;

    public HomeSectionsAdapter(Context context, List<ItemGroup> sections, int containerWidth,
                               boolean hideHeader, OnSectionClickListener sectionListener,
                               ProductsAdapter.OnProductClickListener productClickListener) {
        this.context = context;
        this.sections = sections;
        this.containerWidth = containerWidth;
        this.hideHeader = hideHeader;
        this.sectionListener = sectionListener;
        this.productClickListener = productClickListener;
        productAdapters = new HashMap<>();
        // The thumbnail width in pixels, used below as right padding for sections that have an
        // image.
        thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.product_item_width);
    }

    @Override
    public final int getItemCount() {
        return sections != null ? sections.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            // Type 0 is a section row and type 1 an ad row, matching getItemViewType.
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_home_section, parent, false);
                return new SectionViewHolder(v, sectionListener);
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_home_ads, parent, false);
                return new AdsViewHolder(v);
            default:
                // Only types 0 and 1 come from getItemViewType, so this branch is not reached.
                return null;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates extends BaseViewHolder, so the cast holds.
        BaseViewHolder viewHolder = ((BaseViewHolder) holder);
        switch (viewHolder.getItemViewType()) {
            case 0:
                ItemGroup section = sections.get(position);
                String id = String.valueOf(section.id);
                SectionViewHolder sectionHolder = (SectionViewHolder) holder;
                // An empty subtitle hides the whole header rather than showing a blank title.
                sectionHolder.headerView.setVisibility(section.subtitle.length() > 0 ? View.VISIBLE : View.GONE);
                sectionHolder.titleView.setText(section.subtitle);
                // count holds a parsed color int, and 0 means no color was given, so the default
                // text color is used. A color that parses to 0 also falls back.
                sectionHolder.titleView.setTextColor(section.count != 0 ? section.count :
                        context.getResources().getColor(android.R.color.primary_text_light));
                // sortOrder holds the section background color, which is painted behind the image.
                sectionHolder.imageView.setBackgroundColor(section.sortOrder);
                sectionHolder.itemsList.setHasFixedSize(true);
                // code holds the image URL; a non-empty string marks a section that has an image.
                boolean hasImage = section.code.length() > 0;
                // A horizontal layout with reverseLayout set to true.
                sectionHolder.itemsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
                // Reserves thumbWidth pixels on the right when the section has an image, and no
                // padding otherwise.
                sectionHolder.itemsList.setPadding(0, 0, (hasImage ? thumbWidth : 0), 0);
                AppUtils.forceLeftToRight(sectionHolder.itemsList);
                // product adapters are cached per section, showing at most 10 items
                if (!productAdapters.containsKey(id))
                    productAdapters.put(id, new ProductsAdapter(context, section.items.subList(0, Math.min(section.items.size(), 10)), productClickListener, ProductsAdapter.PriceMode.MODE_PRICELESS));
                sectionHolder.itemsList.setAdapter(productAdapters.get(id));
                if (hasImage) {
                    Glide.with(context).load(section.code).into(sectionHolder.imageView);
                } else {
                    // Clears any image left from a previously bound section when this holder is
                    // recycled.
                    sectionHolder.imageView.setImageDrawable(null);
                }
                // A section with no products hides its strip and centers its image; otherwise the
                // image is aligned with FIT_END beside the strip.
                if (sectionHolder.itemsList.getAdapter().getItemCount() <= 0) {
                    sectionHolder.itemsList.setVisibility(View.GONE);
                    sectionHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    sectionHolder.itemsList.setVisibility(View.VISIBLE);
                    sectionHolder.imageView.setScaleType(ImageView.ScaleType.FIT_END);
                }
                break;
            case 1:
                // Ad rows need no binding; the holder only wraps the inflated root.
                break;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // An id of -1 is the ad marker that MarketHomeFragment uses for inserted ad rows.
        return sections.get(position).id == -1 ? 1 : 0;
    }

    public interface OnSectionClickListener {
        public void onSectionClick(int position);
    }

    public static final class AdsViewHolder extends BaseViewHolder {
        ViewGroup adsContainer;

        AdsViewHolder(View itemView) {
            super(itemView);
            // The inflated root itself serves as the ads container.
            adsContainer = (ViewGroup) itemView;
        }
    }

    public static final class SectionViewHolder extends BaseViewHolder implements View.OnClickListener {
        View headerView;
        View moreButton;
        View bodyView;
        ImageView imageView;
        TextView titleView;
        public OnSectionClickListener listener;
        RecyclerView itemsList;

        SectionViewHolder(View itemView, OnSectionClickListener listener) {
            super(itemView);
            this.listener = listener;
            headerView = itemView.findViewById(R.id.market_section_header);
            moreButton = itemView.findViewById(R.id.market_section_more_btn);
            bodyView = itemView.findViewById(R.id.market_section_body);
            imageView = (ImageView) itemView.findViewById(R.id.market_section_image);
            titleView = (TextView) itemView.findViewById(R.id.market_section_title);
            itemsList = (RecyclerView) itemView.findViewById(R.id.market_section_items);
            moreButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            // The more button, the row and the strip share one handler, so each reports the same
            // section position.
            itemsList.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            listener.onSectionClick(getAdapterPosition());
        }
    }

    static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
