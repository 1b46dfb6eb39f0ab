/*
 * Gives the inherited TabsFragment a pager adapter built on the child fragment manager, mapping
 * tab positions to fragments: 1 for categories, 2 for genres and any other position for the market
 * home. The tab count and titles both come from AppConstants.marketSectionsBasic, so the length of
 * that array decides how many tabs are shown.
 */
package com.welmenex.irib.market.browse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.l;

import com.welmenex.irib.AppConstants;
import com.welmenex.irib.market.category.CategoriesFragment;
import com.welmenex.irib.ui.TabsFragment;

public final class MarketTabsFragment extends TabsFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited adapter field during onCreate, using the child manager so the tab
        // fragments are nested in this fragment.
        adapter = new TabsPagerAdapter(getChildFragmentManager());
    }

    public final class TabsPagerAdapter extends l {
        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return new CategoriesFragment();
                case 2:
                    return new GenresListFragment();
                default:
                    // Position 0, and any position beyond 2, gets a new market home fragment.
                    return new MarketHomeFragment();
            }
        }

        @Override
        public final int getCount() {
            return AppConstants.marketSectionsBasic.length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // The array holds string resource ids that are resolved into titles here.
            return getString(AppConstants.marketSectionsBasic[position]);
        }
    }
}
