/*
 * Base for activities that show a pager with a tab strip. setupTabs finds the pager and tabs views
 * in the current content view, so it must run after setContentView; it binds both to the given
 * adapter and gives each tab the light custom layout.
 */
package com.welmenex.irib.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.l;
import android.support.v4.view.ViewPager;

import com.welmenex.irib.R;

import ir.yrajabi.BetterActivity;

public abstract class TabbedActivity extends BetterActivity {
  protected TabLayout tabLayout;
  protected ViewPager viewPager;

  public final void setupTabs(l adapter) {
    viewPager = (ViewPager) findViewById(R.id.pager);
    viewPager.setAdapter(adapter);
    viewPager.setOffscreenPageLimit(2);
    tabLayout = (TabLayout) findViewById(R.id.tabs);
    correctViewDirection(tabLayout);
    tabLayout.setupWithViewPager(viewPager);
    for (int i = 0; i < adapter.getCount(); i++) {
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      if (tab != null) {
        tab.setCustomView(R.layout.tab_light);
      }
    }
    try {
      // Selecting tab 1 and then tab 0 makes a real selection change that ends on the first tab.
      // If either tab is missing, the exception is printed and the rest of the selection is
      // skipped.
      tabLayout.getTabAt(1).select();
      tabLayout.getTabAt(0).select();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
