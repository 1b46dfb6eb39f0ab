/*
 * Backs a list view of payment methods, turning each PaymentMethod into a row with its title,
 * description and an icon. Rows are inflated once and reused through a holder kept in the view
 * tag, so child views are looked up only on first inflation. The icon is either a bundled drawable
 * or the launcher icon of an installed app, found through the context's PackageManager.
 */
package com.welmenex.irib.billing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmenex.irib.R;
import com.welmenex.irib.billing.iab.PaymentMethod;
import com.welmenex.utils.MarketUtils;

import java.util.List;

final public class PaymentMethodAdapter extends BaseAdapter {

	static final class GatewayViewHolder {
		TextView titleView;
		TextView descView;
		ImageView iconView;
	}
	
	private LayoutInflater inflater;
	
	private List<PaymentMethod> gateways;
	
	private Context context;
	
    /**
     * The list is stored, not copied, and every position indexes into it directly.
     */
    public PaymentMethodAdapter(Context context, List<PaymentMethod> gateways) {
    	this.gateways = gateways;
    	this.context = context;
    	
        inflater = LayoutInflater.from(context);
    }

    public final int getCount() {
        return gateways.size();
    }

    public final Object getItem(int position) {
        return gateways.get(position);
    }

    public final long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }
    
    public final View getView(int position, View convertView, ViewGroup parent) {
    	
    	GatewayViewHolder holder;
        View row;
        
        final PaymentMethod method = gateways.get(position);
        
        // A null convertView means there is no recycled row, so a new row is inflated and its
        // holder is stored as the tag. Otherwise the recycled row and its tagged holder are
        // reused.
        if (convertView == null) {
            holder = new GatewayViewHolder();
            
            row = inflater.inflate(R.layout.iab_gateway_row, null);
            
            holder.titleView = (TextView) row.findViewById(R.id.iab_gateway_title);
            holder.descView = (TextView) row.findViewById(R.id.iab_gateway_desc);
            holder.iconView = (ImageView) row.findViewById(R.id.iab_gateway_icon);
            
            row.setTag(holder);
            
        } else {
            row = convertView;
            holder = (GatewayViewHolder) row.getTag();
        } 
        
		holder.titleView.setText(method.title);
		holder.descView.setText(method.description);
    	
    	{
			Drawable icon = null;

			// BANK and IRANCELL return early with a bundled resource. The market cases load the
			// icon of the app at a fixed index of MarketUtils.marketPackages, or null if that
			// package is not installed. GOOGLE and TCI have no case, so their icon stays null.
			switch (method.type) {
			case BANK:
				holder.iconView.setImageResource(R.drawable.shaparak);
				return row;
			case IRANCELL:
				holder.iconView.setImageResource(R.drawable.ch_sdk_ic);
				return row;

			case BAZAAR:
				try {
					PackageManager manager = context.getPackageManager();
					icon = manager.getApplicationIcon(MarketUtils.marketPackages[0]);
				} catch (PackageManager.NameNotFoundException e) {
					icon = null; 
				}
				break;

			case JHUB:
				try {
					PackageManager manager = context.getPackageManager();
					icon = manager.getApplicationIcon(MarketUtils.marketPackages[3]);
				} catch (PackageManager.NameNotFoundException e) {
					icon = null; 
				}
				break;
			case MYKET:
				try {
					PackageManager manager = context.getPackageManager();
					icon = manager.getApplicationIcon(MarketUtils.marketPackages[2]);
				} catch (PackageManager.NameNotFoundException e) {
					icon = null; 
				}
				break;
			case IRANAPPS:
				try {
					PackageManager manager = context.getPackageManager();
					icon = manager.getApplicationIcon(MarketUtils.marketPackages[4]);
				} catch (PackageManager.NameNotFoundException e) {
					icon = null; 
				}
				break;
			}

			// A null drawable clears any icon left over from a recycled row.
			holder.iconView.setImageDrawable(icon);
		}
        
        return row;
    }

}
