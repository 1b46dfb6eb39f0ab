/* Replacement for the design library's CoordinatorLayout: a FrameLayout that calls a child's behaviour when the view it depends on or is anchored to moves, scrolls its app bar with a nested-scrolling child and keeps the scrolling content right below the bar. */
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.welmenex.irib.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CoordinatorLayout extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {
    /** Reacts to the views a child depends on. */
    public static abstract class Behavior {
        /** The dependency moved; true if the child's own position changed. */
        public boolean a(CoordinatorLayout parent, View child, View dependency) {
            return false;
        }

        /** Whether the child depends on this view besides its anchor. */
        public boolean a(View child, View dependency) {
            return false;
        }
    }

    /** The behaviour a view class gets when its layout params name none. */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface DefaultBehavior {
        Class<? extends Behavior> value();
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        int anchorId = View.NO_ID;
        /** Given a layout_behavior (the app bar's scrolling-view one): kept right below the app bar. */
        boolean belowAppBar;
        Behavior behavior;
        boolean behaviorResolved;
        final Rect last = new Rect();

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoordinatorLayout_Layout);
            anchorId = a.getResourceId(R.styleable.CoordinatorLayout_Layout_layout_anchor, View.NO_ID);
            // Any layout_behavior value sets this flag here, whatever class it names; the library
            // instantiates the named Behavior instead.
            belowAppBar = a.hasValue(R.styleable.CoordinatorLayout_Layout_layout_behavior);
            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setAnchorId(int id) {
            anchorId = id;
        }
    }

    private final Rect rect = new Rect();

    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private AppBarLayout appBar() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AppBarLayout) {
                return (AppBarLayout) getChildAt(i);
            }
        }
        return null;
    }

    /** The content below the bar is as tall as what the bar leaves when collapsed. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        AppBarLayout bar = appBar();
        for (int i = 0; bar != null && i < getChildCount(); i++) {
            if (((LayoutParams) getChildAt(i).getLayoutParams()).belowAppBar) {
                measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(
                        getMeasuredHeight() - bar.getMeasuredHeight() + bar.getTotalScrollRange(), MeasureSpec.EXACTLY), 0);
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Takes any vertical nested scroll while an app bar is present; the library asks each
        // child's Behavior instead.
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0 && appBar() != null;
    }

    /** Scrolling the content on (dy > 0) first collapses the bar. */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (dy > 0) {
            consumed[1] = appBar().scroll(dy);
            onPreDraw();
        }
    }

    /** Scrolling back past the content's top opens the bar. */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (dyUnconsumed < 0) {
            appBar().scroll(dyUnconsumed);
            onPreDraw();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDetachedFromWindow();
    }

    /** Before each frame and scroll: every child that moved is reported to the children that depend on it, and the content follows the bar. */
    @Override
    public boolean onPreDraw() {
        for (int i = 0; i < getChildCount(); i++) {
            View dependency = getChildAt(i);
            LayoutParams lp = (LayoutParams) dependency.getLayoutParams();
            p.a(this, dependency, rect);
            if (rect.equals(lp.last)) {
                continue;
            }
            lp.last.set(rect);
            for (int j = 0; j < getChildCount(); j++) {
                View child = getChildAt(j);
                Behavior behavior = behavior(child);
                if (dependency instanceof AppBarLayout && ((LayoutParams) child.getLayoutParams()).belowAppBar) {
                    child.setTranslationY(rect.bottom - child.getTop());
                }
                if (child != dependency && behavior != null && (dependency.getId() != View.NO_ID
                        && ((LayoutParams) child.getLayoutParams()).anchorId == dependency.getId()
                        || behavior.a(child, dependency))) {
                    behavior.a(this, child, dependency);
                }
            }
        }
        return true;
    }

    private static Behavior behavior(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (!lp.behaviorResolved) {
            lp.behaviorResolved = true;
            for (Class<?> c = child.getClass(); c != null && lp.behavior == null; c = c.getSuperclass()) {
                DefaultBehavior d = c.getAnnotation(DefaultBehavior.class);
                if (d != null) {
                    try {
                        lp.behavior = d.value().getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return lp.behavior;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children default to MATCH_PARENT here; the library's default is WRAP_CONTENT both ways.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
}
