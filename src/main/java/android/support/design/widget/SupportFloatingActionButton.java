/*
 * Hides a floating action button with a 200 ms exit animation when the tracked app bar's rect
 * bottom drops to the bar's minimum height for visible overlapping content, and shows it again
 * with a 200 ms entry animation when the bottom is above that height. The DefaultBehavior
 * annotation attaches the nested Behavior, whose first a method handles AppBarLayout dependencies
 * and returns false on every path. The second a method returns false for every view pair because
 * the Snackbar flag is constant false. The animatingOut flag is shared between the Behavior and
 * the exit listener, so a show can cancel a hide that is still pending.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welmenex.irib.R;

@CoordinatorLayout.DefaultBehavior(SupportFloatingActionButton.Behavior.class)
public class SupportFloatingActionButton extends com.github.clans.fab.FloatingActionButton
{

    public static class Behavior extends CoordinatorLayout.Behavior
    {

        /**
         * Constant false, so the second a method never reports a dependency, whatever view is
         * passed.
         */
        private static final boolean dependsOnSnackbar = false;

        /**
         * Created on the first AppBarLayout event and reused on later calls instead of allocating
         * a Rect each time.
         */
        private Rect childRect;
        /*package*/ boolean animatingOut;

        @Override
        public final boolean a(CoordinatorLayout parent, final View child, View dependency)
        {
            // The cast throws ClassCastException if this Behavior is attached to any other view
            // type.
            final SupportFloatingActionButton button = (SupportFloatingActionButton) child;
            if (dependency instanceof AppBarLayout)
            {
                AppBarLayout appBarLayout = (AppBarLayout) dependency;
                if (this.childRect == null) {
                    this.childRect = new Rect();
                }
                Rect childRect = this.childRect;
                // Only the rect's bottom is read after this call.
                p.a(parent, dependency, childRect);
                // Example: with a minimum height of 56 px, a bottom of 40 takes the hide branch
                // and a bottom of 120 takes the show branch.
                if (childRect.bottom <= appBarLayout.getMinimumHeightForVisibleOverlappingContent())
                {
                    // Skips an exit that is already running and a button that is already hidden or
                    // gone.
                    if (animatingOut || button.getVisibility() != View.VISIBLE)
                    {
                        return false;
                    }
                    Animation anim = AnimationUtils.loadAnimation(button.getContext(), R.anim.fab_out);
                    anim.setInterpolator(android.support.design.widget.AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
                    anim.setDuration(200L);
                    anim.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public final void onAnimationStart(Animation animation)
                        {
                            animatingOut = true;
                        }

                        @Override
                        public final void onAnimationRepeat(Animation animation)
                        {

                        }

                        @Override
                        public final void onAnimationEnd(Animation animation)
                        {
                            // An exit that a show replaced (the flag already cleared) hides nothing.
                            if (!animatingOut)
                                return;
                            animatingOut = false;
                            // GONE also removes the button from layout, not only from drawing.
                            button.setVisibility(View.GONE);
                        }
                    }
                    );
                    button.startAnimation(anim);
                }
                else
                {
                    // A button that is already visible is left alone, so no fade-in restarts on
                    // every dependency change; a running exit is replaced by the fade-in.
                    if (button.getVisibility() == View.VISIBLE && !animatingOut)
                    {
                        return false;
                    }
                    // Clearing the flag first makes a pending exit's end callback return without
                    // hiding the button.
                    animatingOut = false;
                    button.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(button.getContext(), R.anim.fab_in);
                    anim.setDuration(200L);
                    anim.setInterpolator(android.support.design.widget.AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
                    button.startAnimation(anim);
                }
            }
            // Returns false whether or not visibility changed.
            return false;
        }

        @Override
        public final boolean a(View child, View dependency)
        {
            return dependsOnSnackbar && dependency instanceof Snackbar.SnackbarLayout;
        }

    }

    /**
     * Each constructor only forwards to the matching superclass constructor.
     */
    public SupportFloatingActionButton(Context context)
    {
        super(context);
    }

    public SupportFloatingActionButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SupportFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

}
