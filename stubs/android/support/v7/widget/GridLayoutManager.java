/* Replacement for the support library's GridLayoutManager: lines of spanCount cells, items taking the cells their SpanSizeLookup gives. */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }

    private int spanCount;
    private SpanSizeLookup lookup;

    public GridLayoutManager(Context context, int spanCount) { this(context, spanCount, VERTICAL, false); }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.spanCount = spanCount;
    }

    public void setSpanCount(int spanCount) { this.spanCount = spanCount; }

    public int getSpanCount() { return spanCount; }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) { lookup = spanSizeLookup; }

    @Override
    int spans() { return spanCount; }

    @Override
    int spanOf(int position) { return lookup == null ? 1 : lookup.getSpanSize(position); }
}
