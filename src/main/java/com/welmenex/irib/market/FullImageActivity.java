/*
 * Full-screen viewer that loads the image at the url extra into the layout's ImageView, using the
 * app's shared Glide request options.
 */
package com.welmenex.irib.market;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;

import ir.yrajabi.BetterActivity;

/**
 * Shows the image of the "url" extra on the whole screen.
 */
public class FullImageActivity extends BetterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        // Glide.with(this) ties the load to this Activity's lifecycle, so it is cancelled when the
        // screen is destroyed.
        Glide.with(this).load(getIntent().getStringExtra("url")).apply(AppUtils.imageRequestOptions)
                .into((ImageView) findViewById(R.id.full_image));
    }
}
