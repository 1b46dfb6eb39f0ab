/* Replacement for the loading-button library's CircularProgressButton: startAnimation() swaps the text for a spinning ring and disables the button, revertAnimation() reverts it, dispose() disposes of the animation. */
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private CharSequence savedText;
    private boolean loading;

    public CircularProgressButton(Context context) { this(context, null); }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /** Starts the progress animation. */
    public void startAnimation() {
        if (loading) return;
        loading = true;
        savedText = getText();
        setText("");
        setEnabled(false);
        invalidate();
    }

    /** Reverts to the button with its text. */
    public void revertAnimation() {
        if (!loading) return;
        loading = false;
        setText(savedText);
        setEnabled(true);
        invalidate();
    }

    /** Stops the animation for good. */
    public void dispose() {
        loading = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loading) return;
        float r = Math.min(getWidth(), getHeight()) / 3f, cx = getWidth() / 2f, cy = getHeight() / 2f;
        ring.setColor(getCurrentTextColor());
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, (SystemClock.uptimeMillis() * 0.36f) % 360, 270, false, ring);
        postInvalidateOnAnimation();
    }
}
