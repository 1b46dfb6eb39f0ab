/*
 * Grid layout manager whose span count comes from a fixed column width. The constructors convert
 * that width from dp to pixels, and the override of c works out the span count from the available
 * space before calling the parent's c. The span count is computed only once, at the first c call
 * with a positive width, and later calls reuse it.
 */
package com.welmenex.irib.ui.widgets;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

public class GridAutofitLayoutManager extends GridLayoutManager {
  private int columnWidth;
  private boolean needsRecalculate = true;
  private int spanCount;
  private boolean spanCountCalculated;

  public GridAutofitLayoutManager(Context context, int columnWidthDp) {
    // Starts with one span, which c replaces once the column width is known.
    super(context, 1);
    setColumnWidth(dpToPx(context, columnWidthDp));
  }

  public GridAutofitLayoutManager(Context context, int columnWidthDp, int orientation,
      boolean reverseLayout) {
    super(context, 1, orientation, reverseLayout);
    setColumnWidth(dpToPx(context, columnWidthDp));
  }

  private static int dpToPx(Context context, int dp) {
    float dpValue = dp;
    // A zero or negative width falls back to 48 dp.
    if (dp <= 0) {
      dpValue = 48.0F;
    }

    // For example, 100 dp at a display density of 2.0 gives 200 px, and the cast drops any
    // fraction.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
  }

  private void setColumnWidth(int newColumnWidth) {
    // Non-positive widths and repeats of the current width are ignored. A change only sets the
    // flag, and c acts on it later.
    if (newColumnWidth > 0 && newColumnWidth != this.columnWidth) {
      this.columnWidth = newColumnWidth;
      this.needsRecalculate = true;
    }

  }

  @Override
  public final void c(RecyclerView.Recycler recycler, RecyclerView.State state) {
    if (this.needsRecalculate && this.columnWidth > 0) {
      if (!this.spanCountCalculated) {
        // Space available along the layout orientation, without padding
        int totalSpace;
        // Orientation 1 is the vertical constant of LinearLayoutManager.
        if (mOrientation == 1) {
          totalSpace = this.D - this.q()
              - this.o();
        } else {
          totalSpace = this.E - this.p()
              - this.r();
        }

        // Integer division drops the remainder, and max keeps at least one column: 1080 px of
        // space with 300 px columns gives 3 spans, while 200 px gives 1.
        this.spanCount = Math.max(1, totalSpace / this.columnWidth);
        this.spanCountCalculated = true;
      }

      this.setSpanCount(this.spanCount);
      // Clearing the flag means later calls go straight to the parent's c until setColumnWidth
      // flags a new width.
      this.needsRecalculate = false;
    }

    super.c(recycler, state);
  }
}
