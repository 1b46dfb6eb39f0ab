/*
 * Tests the person page. Each test opens it from a view link, resolved by the manifest's intent
 * filters, and waits until the name has loaded from the StandIn API. The tests cover the id taken
 * from the link, the works tab, a like that first asks a guest to sign in and then raises the
 * count, and how collapsing the app bar hides the like button. They also check that a drag on the
 * page moves the app bar and content together.
 */
package com.welmenex.irib.market.person;

import static com.welmenex.irib.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.profile.ProfileActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {
    /** Opens the person page the way a link does, through the manifest's intent filter. */
    private static PersonActivity open(int id) {
        standin.StandIn.launch();
        // The id query parameter picks the person. If no filter matches the link, info is null and
        // the next line throws.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://media-portal.example/person/?id=" + id));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        link.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        PersonActivity person = (PersonActivity) Robolectric.buildActivity(PersonActivity.class, link).setup().get();
        // A filled English name shows the answer has been applied, and the later asserts rely on
        // that.
        assertTrue(await(() -> text(person, R.id.person_name_en).length() > 0));
        return person;
    }

    private static String text(PersonActivity person, int id) {
        return ((TextView) person.findViewById(id)).getText().toString();
    }

    @Test
    public void deepLinkOpensThatPerson() {
        PersonActivity person = open(3);
        assertEquals(3, person.personId);
        assertEquals("Hamid Tavana", text(person, R.id.person_name_en));
        // Born in 1953: the age counts from this year.
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1953), person.person.age);
    }

    @Test
    public void worksTabListsTheProductsOfTheirCast() {
        PersonActivity person = open(14);
        ((ViewPager) person.findViewById(R.id.pager)).setCurrentItem(2);
        // The works tab loads its products only once it is shown, so the wait ends when a product
        // card exists anywhere in the page.
        assertTrue(await(() -> person.findViewById(R.id.product_card_name) != null));
        assertEquals("The Long Winter", text(person, R.id.product_card_name));
    }

    @Test
    public void likeAsksGuestsToSignInAndRaisesTheCountOnce() {
        PersonActivity person = open(2);
        View like = person.findViewById(R.id.person_like_btn);
        like.performClick();
        // A guest's tap starts ProfileActivity for a result, with request code 100, instead of
        // sending the like.
        ShadowActivity.IntentForResult login = shadowOf(person).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(100, login.requestCode);

        // commit writes synchronously, so the next tap sees the signed-in user.
        person.getSharedPreferences("user", 0).edit().putString("_token", "registered-token-1")
                .putString("id", "1001").putInt("level", 10).commit();
        like.performClick();
        // After a signed-in tap, the count shows 75 in local digits and the button becomes
        // INVISIBLE, leaving nothing to tap again.
        assertTrue(await(() -> text(person, R.id.person_likes).equals(AppUtils.toLocalDigits("75"))));
        assertEquals(View.INVISIBLE, person.findViewById(R.id.person_like_btn).getVisibility());
    }

    @Test
    public void collapsingTheAppBarHidesTheLikeButtonAndOpeningShowsIt() {
        PersonActivity person = open(4);
        AppBarLayout appBar = person.findViewById(R.id.appbar);
        View like = person.findViewById(R.id.person_like_btn);
        assertEquals(View.VISIBLE, like.getVisibility());
        appBar.setExpanded(false);
        // A second of looper time lets the app bar's collapse animation and the button's hide
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // GONE is the SupportFloatingActionButton behaviour's (the page's own listener leaves it INVISIBLE).
        assertEquals(View.GONE, like.getVisibility());
        appBar.setExpanded(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, like.getVisibility());
    }

    /** A finger's drag on the page's content, from y to y + dy in the page's coordinates. */
    private static void drag(View page, int y, int dy) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. x stays at
        // 50 while y moves.
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves 10 ms apart spread dy evenly with integer division. With dy of -300,
            // step 1 is at y - 15 and step 20 at y - 300.
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i * 10, android.view.MotionEvent.ACTION_MOVE, 50, y + dy * i / 20, 0));
        }
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 210, android.view.MotionEvent.ACTION_UP, 50, y + dy, 0));
        // Idling lets any fling or settle after the lift finish before the positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void scrollingTheBioCollapsesTheAppBarWithTheContentBelowItAndHidesTheLikeButton() {
        PersonActivity person = open(4);
        View page = person.findViewById(R.id.container), content = person.findViewById(R.id.pager);
        AppBarLayout appBar = person.findViewById(R.id.appbar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Before any drag, the content's visible top, including its translation, sits on the app
        // bar's bottom.
        assertEquals(appBar.getBottom(), content.getTop() + (int) content.getTranslationY());
        // The drag starts 20 px above the page's bottom and moves up 300 px, which here is enough
        // to collapse the bar fully.
        drag(page, page.getHeight() - 20, -300);
        assertEquals(-appBar.getTotalScrollRange(), (int) appBar.getTranslationY());
        assertEquals(appBar.getBottom() - appBar.getTotalScrollRange(), content.getTop() + (int) content.getTranslationY());
        // The content's visible bottom reaches the page's bottom, so it moved up with the app bar
        // and leaves no gap.
        assertEquals(page.getHeight(), content.getBottom() + (int) content.getTranslationY());
        assertEquals(View.GONE, person.findViewById(R.id.person_like_btn).getVisibility());
        // Dragging 400 px down from the middle brings the app bar and the content back to their
        // opened places.
        drag(page, page.getHeight() / 2, 400);
        assertEquals(0, (int) appBar.getTranslationY());
        assertEquals(appBar.getBottom(), content.getTop() + (int) content.getTranslationY());
    }
}
