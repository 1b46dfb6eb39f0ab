/*
 * Checks that a SupportFloatingActionButton and a SupportImageButton anchored to an AppBarLayout
 * inside a CoordinatorLayout hide when the app bar collapses and reappear when it expands. The app
 * bar holds a 400-pixel child that scrolls away and a 100-pixel child that does not, so its total
 * scroll range is 400. After each change the main looper is advanced by a second, so layout and
 * animations finish before visibility is read.
 */
package android.support.design.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportFloatingActionButtonTest {
    @Test
    public void collapsingTheAppBarHidesTheButtonsAndOpeningShowsThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        AppBarLayout appBar = new AppBarLayout(activity);
        appBar.setId(View.generateViewId());
        // -1 is MATCH_PARENT width; this header scrolls off when the bar collapses.
        AppBarLayout.LayoutParams header = new AppBarLayout.LayoutParams(-1, 400);
        header.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        appBar.addView(new View(activity), header);
        // Without scroll flags this child stays, which is why the scroll range is 400 rather than
        // 500.
        appBar.addView(new View(activity), new AppBarLayout.LayoutParams(-1, 100));
        coordinator.addView(appBar, new CoordinatorLayout.LayoutParams(-1, -2));
        View[] buttons = {new SupportFloatingActionButton(activity), new SupportImageButton(activity)};
        for (View button : buttons) {
            CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(100, 100);
            lp.setAnchorId(appBar.getId());
            coordinator.addView(button, lp);
        }
        activity.setContentView(coordinator);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Confirms the layout before the real checks, so a failure here points at the setup rather
        // than the buttons.
        assertEquals(400, appBar.getTotalScrollRange());

        appBar.setExpanded(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (View button : buttons) {
            assertEquals(View.GONE, button.getVisibility());
        }

        appBar.setExpanded(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (View button : buttons) {
            assertEquals(View.VISIBLE, button.getVisibility());
        }
    }
}
