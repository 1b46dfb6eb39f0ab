/*
 * Hides and shows an image button based on how far a tracked app bar has collapsed, using the same
 * AppBarLayout rule, 200 ms animations and animatingOut flag as the floating action button
 * behavior. On measure, it also passes a value derived from a card corner-radius dimension to
 * android.support.v4.view.p.a, but only while the button's Y translation is exactly zero. The
 * Behavior decides visibility, and the exit listener clears the flag and sets GONE when the exit
 * animation finishes.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welmenex.irib.R;

@CoordinatorLayout.DefaultBehavior(SupportImageButton.Behavior.class)
public class SupportImageButton extends t
{

    public static class Behavior extends CoordinatorLayout.Behavior
    {

        /**
         * Constant false, so the second a method returns false for every child and dependency.
         */
        private static final boolean dependsOnSnackbar = false;

        /**
         * Created on the first AppBarLayout event and reused afterwards.
         */
        private Rect childRect;
        /*package*/ boolean animatingOut;

        @Override
        public final boolean a(CoordinatorLayout parent, final View child, View dependency)
        {
            // Throws ClassCastException if this Behavior is attached to a view that is not a
            // SupportImageButton.
            final SupportImageButton button = (SupportImageButton) child;
            if (dependency instanceof AppBarLayout)
            {
                AppBarLayout appBarLayout = (AppBarLayout) dependency;
                if (this.childRect == null) {
                    this.childRect = new Rect();
                }
                Rect childRect = this.childRect;
                p.a(parent, dependency, childRect);
                // Example: if the minimum height is 56 px and the rect bottom is 56, the equal
                // case hides the button.
                if (childRect.bottom <= appBarLayout.getMinimumHeightForVisibleOverlappingContent())
                {
                    // Leaves a button alone that is already running its exit or is not visible.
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
                            // Runs only for an exit that completed while the flag was still set.
                            button.setVisibility(View.GONE);
                        }
                    }
                    );
                    button.startAnimation(anim);
                }
                else
                {
                    // A running exit is replaced by the entry animation.
                    if (button.getVisibility() == View.VISIBLE && !animatingOut)
                    {
                        return false;
                    }
                    // Cleared before the visibility change so that an exit listener still pending
                    // sees false and skips setting GONE.
                    animatingOut = false;
                    button.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(button.getContext(), R.anim.fab_in);
                    anim.setDuration(200L);
                    anim.setInterpolator(android.support.design.widget.AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
                    button.startAnimation(anim);
                }
            }
            // Every path through this method returns false.
            return false;
        }

        @Override
        public final boolean a(View child, View dependency)
        {
            return dependsOnSnackbar && dependency instanceof Snackbar.SnackbarLayout;
        }

    }

    public SupportImageButton(Context context)
    {
        super(context);
    }

    public SupportImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SupportImageButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs the normal measurement first so that measured sizes exist before the adjustment step.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float translationY = getTranslationY();
        // Exact float comparison: any nonzero translation, even a fraction of a pixel, skips the
        // step.
        if (translationY == 0) //Only while the image has not been moved yet
        {
            Resources res = getResources();
            // The two measured heights cancel, so diff is the dimension's pixel size; for example,
            // 5 px gives diff 5, and integer division passes 2.
            int diff = getMeasuredHeight() - getMeasuredHeight() + res.getDimensionPixelSize(R.dimen.cardview_default_radius);
            android.support.v4.view.p.a(this, diff / 2);
        }
    }
}
