/*
 * Receives swipe distances; position tells which screen zone the vertical swipe began in.
 */
package com.welmenex.irib.player.gesture;

import android.view.MotionEvent;

public interface GestureCallback {
    void onHorizontalSwipe(MotionEvent event, float distance);

    void onVerticalSwipe(MotionEvent event, float distance, int position);
}
