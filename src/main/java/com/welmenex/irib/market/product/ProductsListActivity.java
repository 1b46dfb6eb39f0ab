package com.welmenex.irib.market.product;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.welmenex.irib.R;
import com.welmenex.irib.market.models.ListParams;

import ir.yrajabi.BetterActivity;

/**
 * A products list screen: extras "caption" (the title) and "productsParams" (the filters).
 */
public class ProductsListActivity extends BetterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setTitle(getIntent().getStringExtra("caption"));

        // A restored activity keeps the fragment the manager brings back.
        if (savedInstanceState == null) {
            ProductsListFragment fragment = new ProductsListFragment();
            Bundle args = new Bundle();
            // Extras win. The link's query is read only when no params were passed.
            ListParams params = getIntent().getParcelableExtra("productsParams");
            Uri uri = getIntent().getData();
            if (params == null && uri != null) {
                // A mobile-tv://products?cat=1 link carries the filters in its query, under the
                // request keys, which are in the parcel's order.
                String[] data = new String[ListParams.PARAM_KEYS.length];
                for (int i = 0; i < data.length; i++)
                    data[i] = uri.getQueryParameter(ListParams.PARAM_KEYS[i]);
                Parcel parcel = Parcel.obtain();
                parcel.writeStringArray(data);
                // The parcel is rewound so the constructor reads from the start, and it is
                // recycled once params is built.
                parcel.setDataPosition(0);
                params = new ListParams(parcel);
                parcel.recycle();
            }
            // params can still be null here. The fragment then falls back to an empty ListParams.
            args.putParcelable("productsParams", params);
            args.putBoolean("productsSortable", true);
            fragment.setArguments(args);
            b_().beginTransaction().add(R.id.container, fragment, BetterActivity.TAG).commit();
        }
    }
}
