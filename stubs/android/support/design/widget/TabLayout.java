/* Replacement for the design library's TabLayout: a row of equal tabs titled from a ViewPager's adapter, kept in step with the pager, with a line under the selected tab. */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TabLayout extends LinearLayout {
    public static final class Tab {
        final TabLayout parent;
        final FrameLayout view;
        final CharSequence text;
        final int position;

        Tab(TabLayout parent, int position, CharSequence text) {
            this.parent = parent;
            this.position = position;
            this.text = text;
            view = new FrameLayout(parent.getContext());
            TextView title = new TextView(parent.getContext());
            title.setId(android.R.id.text1);
            title.setText(text);
            title.setGravity(Gravity.CENTER);
            view.addView(title, new FrameLayout.LayoutParams(-1, -1));
            view.setOnClickListener(v -> select());
        }

        /** Shows the layout in the tab; its android.R.id.text1 TextView, if any, gets the title. */
        public Tab setCustomView(int layoutResId) {
            View custom = LayoutInflater.from(view.getContext()).inflate(layoutResId, view, false);
            view.removeAllViews();
            view.addView(custom);
            View title = custom.findViewById(android.R.id.text1);
            if (title instanceof TextView) ((TextView) title).setText(text);
            return this;
        }

        public void select() { parent.select(this); }
    }

    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final Paint indicator = new Paint();
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float offset, int offsetPixels) {}
        @Override public void onPageSelected(int position) { if (getTabAt(position) != null) select(getTabAt(position)); }
        @Override public void onPageScrollStateChanged(int state) {}
    };
    private ViewPager pager;
    private int selected = -1;

    public TabLayout(Context context) { this(context, null); }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        TypedValue accent = new TypedValue();
        indicator.setColor(context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true) ? accent.data : 0xFFFF4081);
    }

    /**
     * Unlike the design library, this stub takes no null: viewPager.getAdapter() throws where the
     * library clears the tabs. Tabs are built once from the adapter at this call, with no observer
     * refilling them on notifyDataSetChanged. A second call adds the page listener again, where
     * the library removes the old one.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        tabs.clear();
        selected = -1;
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Tab tab = new Tab(this, i, adapter.getPageTitle(i));
            tabs.add(tab);
            addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(pageListener);
        if (getTabAt(viewPager.getCurrentItem()) != null) select(getTabAt(viewPager.getCurrentItem()));
    }

    public Tab getTabAt(int index) { return index < 0 || index >= tabs.size() ? null : tabs.get(index); }

    void select(Tab tab) {
        selected = tab.position;
        for (Tab t : tabs) t.view.setSelected(t == tab);
        if (pager != null && pager.getCurrentItem() != tab.position) pager.setCurrentItem(tab.position);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Tab tab = getTabAt(selected);
        if (tab == null) return;
        float h = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(tab.view.getLeft(), getHeight() - h, tab.view.getRight(), getHeight(), indicator);
    }
}
