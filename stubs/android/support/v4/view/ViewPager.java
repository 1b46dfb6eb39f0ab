/* Replacement for the support library's ViewPager: shows its adapter's pages side by side, one page wide, keeps the pages near the current one alive, and pages by horizontal swipe. */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final SparseArray<Object> items = new SparseArray<>();
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();
    private final int slop;
    private PagerAdapter adapter;
    private int current, limit = 1;
    private float downX, downY, lastX;
    private boolean dragging;

    public ViewPager(Context context) { this(context, null); }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            for (int i = 0; i < items.size(); i++) adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            adapter.finishUpdate(this);
            items.clear();
        }
        adapter = newAdapter;
        current = 0;
        scrollTo(0, 0);
        populate();
        requestLayout();
    }

    public PagerAdapter getAdapter() { return adapter; }

    public int getCurrentItem() { return current; }

    public void setOffscreenPageLimit(int pages) {
        limit = Math.max(1, pages);
        populate();
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        populate();
        // Jumps straight to the page; once laid out, the support class smooth-scrolls here,
        // reporting settling state and scroll offsets while it moves.
        scrollTo(current * getWidth(), 0);
        if (changed) for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageSelected(current);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    private void populate() {
        if (adapter == null) return;
        int lo = Math.max(0, current - limit), hi = Math.min(adapter.getCount() - 1, current + limit);
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position < lo || position > hi) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        for (int position = lo; position <= hi; position++) {
            if (items.indexOfKey(position) < 0) items.put(position, adapter.instantiateItem(this, position));
        }
        adapter.finishUpdate(this);
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) if (adapter.isViewFromObject(child, items.valueAt(i))) return items.keyAt(i);
        return -1;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = adapter == null ? -1 : positionOf(child);
            int left = position < 0 ? -width : position * width;
            child.layout(left + getPaddingLeft(), getPaddingTop(), left + width - getPaddingRight(), b - t - getPaddingBottom());
        }
        if (!dragging) scrollTo(current * width, 0);
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        // Only states 1 (dragging) and 0 (idle) are reported here; the support class also reports
        // 2 (settling) after a release.
        for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageScrollStateChanged(1);
    }

    /** Whether a view under (x, y) below v can itself scroll horizontally against dx. */
    private boolean canScroll(View v, boolean self, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int sx = x + v.getScrollX(), sy = y + v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View c = group.getChildAt(i);
                if (sx >= c.getLeft() && sx < c.getRight() && sy >= c.getTop() && sy < c.getBottom()
                        && canScroll(c, true, dx, sx - c.getLeft(), sy - c.getTop())) return true;
            }
        }
        return self && v.canScrollHorizontally(-dx);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (adapter == null || adapter.getCount() == 0) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Reads the first pointer only; the support class follows the active pointer id
                // across multi-touch.
                float dx = e.getX() - downX;
                if (!dragging && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(e.getY() - downY)
                        && !canScroll(this, false, (int) dx, (int) e.getX(), (int) e.getY())) startDrag(e.getX());
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (adapter == null || adapter.getCount() == 0) return false;
        int width = Math.max(1, getWidth());
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(e.getX() - downX) > slop) startDrag(e.getX());
                if (dragging) {
                    int x = Math.max(0, Math.min(getScrollX() + (int) (lastX - e.getX()), (adapter.getCount() - 1) * width));
                    scrollTo(x, 0);
                    lastX = e.getX();
                    // onPageScrolled fires only for drag moves here, not during settling or
                    // setCurrentItem as in the support class.
                    for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageScrolled(x / width, (x % width) / (float) width, x % width);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float dx = e.getX() - downX;
                    int target = current;
                    // A release or a cancel past a third of the width turns the page, and fling
                    // velocity is ignored; the support class weighs velocity, and on cancel it
                    // returns to the current page.
                    if (Math.abs(dx) > width / 3f) target += dx < 0 ? 1 : -1;
                    setCurrentItem(target);
                    scrollTo(current * width, 0);
                    for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageScrollStateChanged(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
