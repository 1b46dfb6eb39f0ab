/* Replacement for the support library's LinearLayoutManager: lays the items out in a vertical or horizontal line, optionally from the far end (mOrientation holds the orientation). */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import java.util.Arrays;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0, VERTICAL = 1;
    protected int mOrientation;
    final boolean reverse;
    private int[] sizes = new int[0];
    private int cachedCross = -1;

    public LinearLayoutManager(Context context) { this(context, VERTICAL, false); }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
        reverse = reverseLayout;
    }

    int spans() { return 1; }

    int spanOf(int position) { return 1; }

    public int findLastVisibleItemPosition() { return rv == null ? -1 : rv.lastVisible; }

    /** Fills lines of items from the scroll offset to the end of the list's viewport. */
    @Override
    public void c(RecyclerView.Recycler recycler, RecyclerView.State state) {
        RecyclerView rv = this.rv;
        boolean vert = mOrientation == VERTICAL;
        int n = state.getItemCount(), spans = Math.max(1, spans());
        int crossStart = vert ? o() : p(), cross = Math.max(0, vert ? D - o() - q() : E - p() - r());
        int start = vert ? p() : o(), end = vert ? E - r() : D - q();
        // Extents measured before are kept as estimates for lines above the viewport.
        if (cachedCross != cross) sizes = new int[0];
        if (sizes.length != n) sizes = Arrays.copyOf(sizes, n);
        cachedCross = cross;
        int pos = start - rv.offset, crossMax = 0, i = 0;
        while (i < n && pos < end) {
            int j = i, used = 0;
            while (j < n) {
                int s = Math.min(spans, Math.max(1, spanOf(j)));
                if (j > i && used + s > spans) break;
                used += s;
                j++;
            }
            int ext = 0;
            boolean known = true;
            for (int k = i; k < j; k++) {
                known &= sizes[k] > 0;
                ext = Math.max(ext, sizes[k]);
            }
            if (known && pos + ext <= start) {
                pos += ext;
                i = j;
                continue;
            }
            ext = 0;
            for (int k = i, c = 0; k < j; k++) {
                View v = recycler.getViewForPosition(k);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                int s = Math.min(spans, Math.max(1, spanOf(k)));
                int cs = crossStart + cross * c / spans, ce = crossStart + cross * (c + s) / spans;
                c += s;
                int crossM = vert ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
                int mainM = vert ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
                int crossSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(ce - cs, rv.crossMode), crossM, vert ? lp.width : lp.height);
                int mainDim = vert ? lp.height : lp.width;
                int mainSpec = mainDim >= 0 ? MeasureSpec.makeMeasureSpec(mainDim, MeasureSpec.EXACTLY)
                        : mainDim == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(Math.max(0, end - start - mainM), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                if (vert) v.measure(crossSpec, mainSpec); else v.measure(mainSpec, crossSpec);
                int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
                sizes[k] = Math.max(1, (vert ? h : w) + mainM);
                ext = Math.max(ext, sizes[k]);
                crossMax = Math.max(crossMax, cs - crossStart + (vert ? w : h) + crossM);
                int left = vert ? cs + lp.leftMargin : pos + lp.leftMargin, top = vert ? pos + lp.topMargin : cs + lp.topMargin;
                if (reverse && vert) top = start + end - top - h;
                if (reverse && !vert) left = start + end - left - w;
                v.layout(left, top, left + w, top + h);
            }
            if (pos + ext > start) rv.lastVisible = j - 1;
            pos += ext;
            i = j;
        }
        rv.contentMain = pos + rv.offset - start;
        rv.contentCross = crossMax;
        rv.maxOffset = i >= n ? Math.max(0, pos + rv.offset - end) : Integer.MAX_VALUE;
    }
}
