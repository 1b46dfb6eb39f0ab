/* Replacement for the Clans FloatingActionButton: a round accent-coloured ImageButton with an indeterminate progress ring, shown and hidden with a scale animation. */
package com.github.clans.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean indeterminate, hiding;

    public FloatingActionButton(Context context) { this(context, null); }

    public FloatingActionButton(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue accent = new TypedValue();
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true) ? accent.data : 0xFFFF4081);
        setBackground(circle);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(0xFFFFFFFF);
        ring.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    /** Shows the button. */
    public void show(boolean animate) {
        if (getVisibility() == VISIBLE && !hiding) return;
        hiding = false;
        animate().cancel();
        setVisibility(VISIBLE);
        if (animate) {
            setScaleX(0);
            setScaleY(0);
            animate().scaleX(1).scaleY(1).setDuration(200).start();
        } else {
            setScaleX(1);
            setScaleY(1);
        }
    }

    /** Hides the button (INVISIBLE). */
    public void hide(boolean animate) {
        if (getVisibility() != VISIBLE || hiding) return;
        if (!animate) {
            setVisibility(INVISIBLE);
            return;
        }
        hiding = true;
        animate().scaleX(0).scaleY(0).setDuration(200).withEndAction(() -> {
            if (!hiding) return;
            hiding = false;
            setVisibility(INVISIBLE);
            setScaleX(1);
            setScaleY(1);
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!indeterminate) return;
        float inset = ring.getStrokeWidth() * 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, (SystemClock.uptimeMillis() * 0.36f) % 360, 90, false, ring);
        postInvalidateOnAnimation();
    }
}
