/*
 * Base for fragments whose layout holds a view with id swipe_refresh_layout. A subclass calls
 * setupRefreshLayout with its inflated root before the other methods, since they all use
 * refreshLayout. After that, a pull gesture calls the subclass's refreshData, and the subclass
 * turns the spinner on and off with startRefreshing and stopRefreshing.
 */
package com.welmenex.irib.ui;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.welmenex.irib.R;

import ir.yrajabi.BaseFragment;

public abstract class SwipeRefreshFragment extends BaseFragment {
  SwipeRefreshLayout refreshLayout;

  protected abstract void refreshData();

  public final void setupRefreshLayout(View rootView) {
    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public final void onRefresh() {
        refreshData();
      }
    });
    refreshLayout.setColorSchemeResources(R.color.theme_accent, R.color.theme_main);
    refreshLayout.setDistanceToTriggerSync(128);
  }

  public final void startRefreshing() {
    final Handler refreshHandler = new Handler();
    // A Handler made with no arguments posts to the current thread's message loop, so the spinner
    // is turned on in a later pass, not during this call.
    refreshHandler.post(new Runnable() {
      @Override
      public final void run() {
        refreshLayout.setRefreshing(true);
      }
    });
  }

  public final void stopRefreshing() {
    refreshLayout.setRefreshing(false);
  }

  public final void disableRefresh() {
    refreshLayout.setEnabled(false);
  }
}
