/*
 * Places a loaded native banner ad into the ViewGroup given at construction. Errors, no ad and no
 * network leave that group unchanged.
 */
package com.welmenex.irib;

import android.view.ViewGroup;

import ir.tapsell.sdk.nativeads.TapsellNativeBannerAd;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerAdLoadListener;

public final class NativeBannerAdLoadListener implements TapsellNativeBannerAdLoadListener {
    final ViewGroup viewGroup;

    public NativeBannerAdLoadListener(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public final void onError(String error) {
    }

    @Override
    public final void onNoAdAvailable() {
    }

    @Override
    public final void onNoNetwork() {
    }

    @Override
    public final void onRequestFilled(TapsellNativeBannerAd banner) {
        // Index 0 puts the banner before the group's existing children.
        banner.addToParentView(this.viewGroup, 0);
    }
}
