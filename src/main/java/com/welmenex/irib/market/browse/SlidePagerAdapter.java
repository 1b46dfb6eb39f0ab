/*
 * Pages through slide images built from a list of Option entries. For each page, instantiateItem
 * inflates a view, paints its background from the entry's position field, loads the image from its
 * value with Glide and reports its key to the listener on click. Each page object is its own view:
 * it is added to the container when created, removed in destroyItem and matched by identity in
 * isViewFromObject.
 */
package com.welmenex.irib.market.browse;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Option;

import java.util.List;

public final class SlidePagerAdapter extends PagerAdapter {
    LayoutInflater inflater;
    Context context;
    OnSlideClickListener listener;
    private List<Option> slides;

    public SlidePagerAdapter(Context context, List<Option> items, OnSlideClickListener listener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.slides = items;
        this.listener = listener;
    }

    @Override
    public final int getCount() {
        // Unlike the other adapters here, this one does not check for null, so the slide list must
        // not be null.
        return this.slides.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Identity is enough because instantiateItem returns the page view itself as the key
        // object.
        return (view == object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.slide_pager_item, container, false);
        final Option item = slides.get(position);
        ImageView slideImage = (ImageView) view.findViewById(R.id.slide_image);
        // The position field holds a color int painted behind the image; it is not a page index.
        slideImage.setBackgroundColor(item.position);
        Glide.with(context).load(item.value).into(slideImage);
        // The key is captured once so the click handler reports this page's key even after other
        // pages are created.
        final String key = item.key;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSlideClick(key);
            }
        });
        // PagerAdapter expects instantiateItem to add the page to the container itself;
        // destroyItem below removes the same view.
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnSlideClickListener {
        public void onSlideClick(String slideKey);
    }
}
