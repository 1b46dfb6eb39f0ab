/* Replacement for the support library's SwipeRefreshLayout: holds one content view; a downward pull at the content's top past the trigger distance starts a refresh, shown as a spinning arc. */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRefreshLayout extends ViewGroup {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int slop;
    private final float density;
    private OnRefreshListener listener;
    private int[] colors = {0xFF2196F3};
    private int trigger;
    private boolean refreshing, pulling;
    private float downY, pull;

    public SwipeRefreshLayout(Context context) { this(context, null); }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = context.getResources().getDisplayMetrics().density;
        trigger = (int) (64 * density);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener l) { listener = l; }

    public void setColorSchemeResources(int... colorResIds) {
        colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) colors[i] = getContext().getColor(colorResIds[i]);
    }

    public void setDistanceToTriggerSync(int distance) { trigger = distance; }

    public void setRefreshing(boolean refresh) {
        refreshing = refresh;
        pull = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }

    /** Whether a view under (x, y) inside v can still scroll up. */
    private static boolean canScrollUp(View v, int x, int y) {
        if (v.canScrollVertically(-1)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int sx = x + v.getScrollX(), sy = y + v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View c = group.getChildAt(i);
                if (c.getVisibility() == VISIBLE && sx >= c.getLeft() && sx < c.getRight() && sy >= c.getTop() && sy < c.getBottom()
                        && canScrollUp(c, sx - c.getLeft(), sy - c.getTop())) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!isEnabled() || refreshing) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            pulling = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling && e.getY() - downY > slop) {
            for (int i = 0; i < getChildCount(); i++) {
                View c = getChildAt(i);
                // Hit-tests the views under the touch; the support class asks only its content
                // view whether it can scroll up.
                if (canScrollUp(c, (int) e.getX() - c.getLeft(), (int) downY - c.getTop())) return false;
            }
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled() || refreshing) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Counts the full finger travel past the slop; the support class halves the travel
                // before comparing it to the trigger distance.
                pull = Math.max(0, e.getY() - downY - slop);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean start = pulling && pull >= trigger && e.getActionMasked() == MotionEvent.ACTION_UP;
                pulling = false;
                setRefreshing(start);
                // Calls onRefresh at once; the support class calls it when the spinner's
                // move-to-position animation ends.
                if (start && listener != null) listener.onRefresh();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!refreshing && pull <= 0) return;
        float r = 20 * density, cx = getWidth() / 2f;
        float cy = refreshing ? trigger * 0.75f : Math.min(pull, trigger) * 0.75f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFAFAFA);
        canvas.drawCircle(cx, cy, r, paint);
        long now = android.os.SystemClock.uptimeMillis();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setColor(colors[(int) (refreshing ? now / 1000 : 0) % colors.length]);
        oval.set(cx - r * 0.6f, cy - r * 0.6f, cx + r * 0.6f, cy + r * 0.6f);
        float sweep = refreshing ? 270 : 300 * Math.min(1f, pull / trigger);
        canvas.drawArc(oval, refreshing ? (now * 0.36f) % 360 : -90, sweep, false, paint);
        if (refreshing) postInvalidateOnAnimation();
    }
}
