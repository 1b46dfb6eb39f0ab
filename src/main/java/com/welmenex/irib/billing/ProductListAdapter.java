/*
 * Backs a list view of products, showing each Product's title and price in a row inflated from
 * iab_sku_row. Recycled rows are reused with their SkuViewHolder kept in the view tag, so child
 * views are looked up once per inflated row.
 */
package com.welmenex.irib.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmenex.irib.R;
import com.welmenex.irib.billing.iab.Product;

import java.util.List;

public final class ProductListAdapter extends BaseAdapter {

	static final class SkuViewHolder {
		TextView titleView;
		TextView priceView;
	}
	
	private LayoutInflater inflater;
	
	private List<Product> skus;
	
    public ProductListAdapter(Context context, List<Product> skus) {
    	this.skus = skus;
    	
        inflater = LayoutInflater.from(context);
    }

    public final int getCount() {
        return skus.size();
    }

    public final Object getItem(int position) {
        return skus.get(position);
    }

    /**
     * The position serves as the id, so ids follow the list order.
     */
    public final long getItemId(int position) {
        return position;
    }
    
    public final View getView(int position, View convertView, ViewGroup parent) {
    	
    	SkuViewHolder holder;
        View row;
        
        final Product productInfo = skus.get(position);
        
        // With no recycled view, a fresh row is inflated and its holder is tagged for reuse.
        if (convertView == null) {
            holder = new SkuViewHolder();
            
            row = inflater.inflate(R.layout.iab_sku_row, null);
            
            holder.titleView = (TextView) row.findViewById(R.id.sku_title);
            holder.priceView = (TextView) row.findViewById(R.id.sku_price);
            
            row.setTag(holder);
            
        } else {
            row = convertView;
            holder = (SkuViewHolder) row.getTag();
        }
        
        holder.titleView.setText(productInfo.title);
        holder.priceView.setText(productInfo.price);
        
        return row;
    }

}
