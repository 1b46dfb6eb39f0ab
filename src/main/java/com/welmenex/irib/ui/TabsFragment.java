/*
 * Fragment that inflates a tab strip above a view pager and binds both to its adapter field, so a
 * subclass must set adapter before onCreateView runs. The static setupTabsAndPager does the
 * binding and returns the same root it is given, so it can be used on any view with the same tabs
 * and pager ids.
 */
package com.welmenex.irib.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.l;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmenex.irib.R;

import ir.yrajabi.BaseFragment;

public class TabsFragment extends BaseFragment {
  protected l adapter;
  private boolean hideTabs;
  private int initialPage;

  public static View setupTabsAndPager(View rootView,  l adapter, boolean hideTabs, int initialPage) {
    TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
    ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);
    viewPager.setAdapter(adapter);
    // With a limit of 2, the pager keeps two pages on each side of the current one alive.
    viewPager.setOffscreenPageLimit(2);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // Tabs are laid out left to right whatever the locale, and the version check is needed
      // because setLayoutDirection only exists from API 17.
      tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }
    tabLayout.setupWithViewPager(viewPager);
    // Hidden tabs stay bound to the pager, so only their display goes away.
    if (hideTabs) {
      tabLayout.setVisibility(View.GONE);
    } else {
      for (int i = 0; i < adapter.getCount(); i++) {
        TabLayout.Tab tab = tabLayout.getTabAt(i);
        if (tab != null) {
          tab.setCustomView(R.layout.tab);
        }
      }
    }
    viewPager.setCurrentItem(initialPage);
    try {
      // Selecting the next tab and then initialPage forces a selection change onto initialPage.
      // With 3 tabs and initialPage 2, getTabAt(3) is null, the exception is printed, and only the
      // setCurrentItem call above takes effect.
      tabLayout.getTabAt(initialPage + 1).select();
      tabLayout.getTabAt(initialPage).select();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return rootView;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.tabs_and_pager, container, false);
    return setupTabsAndPager(rootView, adapter, hideTabs, initialPage);
  }
}
