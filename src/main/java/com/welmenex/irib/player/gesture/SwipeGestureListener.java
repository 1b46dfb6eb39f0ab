/*
 * Turns scroll gestures into swipe callbacks. onScroll compares the current event with the
 * gesture's first event, treats the larger axis as the swipe direction and reports it once it
 * passes 100 pixels. Vertical swipes are reported only when they begin in the left or right fifth
 * of the screen width, tagged 1 or 2, with the distance sign-flipped so that an upward swipe is
 * positive and scaled differently per zone.
 */
package com.welmenex.irib.player.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

public final class SwipeGestureListener implements GestureDetector.OnGestureListener {
    private Context context;
    private GestureCallback callback;

    public SwipeGestureListener(Context context, GestureCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Reads the default display's pixel height; FullscreenVideoLayout uses it to turn swipe
     * distance into a brightness or volume fraction.
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    private static int getScreenWidth(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Measured from e1, the down event, so every call reports the whole displacement since the
        // gesture began rather than the step since the previous scroll event.
        float horizontalDifference = e2.getX() - e1.getX();
        float verticalDifference = e2.getY() - e1.getY();

        // A tie between the axes goes to the vertical branch.
        if (Math.abs(horizontalDifference) > Math.abs(verticalDifference)) {
            if (Math.abs(horizontalDifference) > 100.0F) {
                callback.onHorizontalSwipe(e2, horizontalDifference);
            }
            // Horizontal-dominant scrolls are consumed even below the threshold; the callback
            // fires on every scroll event past 100 px.
            return true;
        } else if (Math.abs(verticalDifference) > 100.0F) {
            // Left fifth of the screen adjusts brightness, right fifth adjusts volume.
            if (e1.getX() < (double) getScreenWidth(context) * 1.0 / 5.0) {
                // Example: a finger starting in the left fifth that moves up 300 px gives
                // verticalDifference -300 and a reported distance of 60; in the right fifth the
                // 0.5 factor gives 150.
                callback.onVerticalSwipe(e2, -verticalDifference * 0.2F, 1);
            } else if (e1.getX() > (double) getScreenWidth(context) * 4.0 / 5.0) {
                callback.onVerticalSwipe(e2, -verticalDifference * 0.5F, 2);
            }
            // Vertical scrolls past the threshold are consumed even when they start in the middle
            // three fifths and no callback fires.
            return true;
        }

        // Reached only when vertical movement dominates or ties but is at most 100 px.
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {

        return false;
    }
}
