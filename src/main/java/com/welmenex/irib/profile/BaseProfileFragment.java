/*
 * Base for profile pages: holds the navigator they call, cleared when the fragment is destroyed.
 */
package com.welmenex.irib.profile;

import ir.yrajabi.BetterFragment;

public class BaseProfileFragment extends BetterFragment {

    ProfileNavigator navigator;

    @Override
    public void onDestroy() {
        navigator = null;
        super.onDestroy();
    }
}
