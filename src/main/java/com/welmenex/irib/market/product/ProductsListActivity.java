package com.welmenex.irib.market.product;

import android.os.Bundle;

import com.welmenex.irib.R;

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
            args.putParcelable("productsParams", getIntent().getParcelableExtra("productsParams"));
            args.putBoolean("productsSortable", true);
            fragment.setArguments(args);
            b_().beginTransaction().add(R.id.container, fragment, BetterActivity.TAG).commit();
        }
    }
}
