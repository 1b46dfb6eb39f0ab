/* Replacement for EndlessRecyclerView: a RecyclerView that asks its Pager for the next page whenever its last item shows. */
package com.github.yasevich.endlessrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class EndlessRecyclerView extends RecyclerView {
    public interface Pager {
        boolean shouldLoad();

        void loadNextPage();
    }

    private Pager pager;

    public EndlessRecyclerView(Context context) { super(context); }

    public EndlessRecyclerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setPager(Pager pager) { this.pager = pager; }

    @Override
    public void onScrolled(int dx, int dy) {
        Adapter adapter = getAdapter();
        if (pager == null || adapter == null || !(getLayoutManager() instanceof LinearLayoutManager)) return;
        int count = adapter.getItemCount();
        if (count > 0 && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= count - 1 && pager.shouldLoad()) pager.loadNextPage();
    }
}
