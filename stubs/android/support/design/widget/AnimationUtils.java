/* Replacement for the design library's animation utility: its fast-out-slow-in interpolator. */
package android.support.design.widget;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

final class AnimationUtils {
    static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
}
