/*
 * Tests the reviews tab of the product page, reached through ProductActivityTest.open() and
 * reviewButton(). reviewButton() moves the pager to page 3 and returns the header row's review
 * button. Most tests sign in by writing token, id and level to the "user" preferences before
 * opening the page. They then act through the review dialog, the header rating bar or the
 * fragment's error callback, and read the RecyclerView that holds the header at child 0 and the
 * reviews after it. One test parses a Rating directly.
 */
package com.welmenex.irib.market.product;

import static com.welmenex.irib.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Rating;
import com.welmenex.irib.profile.ProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test reads rows by child index, and a RecyclerView only has children for rows laid out on
 * screen, so the 1000dp height keeps the header and the first reviews present.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ProductReviewsFragmentTest {
    /** The product page on its reviews tab; the header row's button opens the review dialog. */
    static View reviewButton(ProductActivity activity) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);
        // The button may not exist right after setCurrentItem, so it is awaited before being
        // returned.
        assertTrue(await(() -> activity.findViewById(R.id.user_review_btn) != null));
        return activity.findViewById(R.id.user_review_btn);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the card
     * has no view with that id.
     */
    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void zeroStarsAreRefusedThreeStarsAreListedFirstAndAVoteCounts() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("_token", "registered-token-1").putString("id", "1001").putInt("level", 10).commit();
        View button = reviewButton(ProductActivityTest.open(103));
        // The button sits in the header row, so its grandparent is the list of reviews.
        RecyclerView list = (RecyclerView) button.getParent().getParent();
        button.performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.review_submit_btn) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting with the bar still at zero stars must show the toast and leave the dialog
        // open.
        dialog.findViewById(R.id.review_submit_btn).performClick();
        assertEquals("Give at least one star.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((RatingBar) dialog.findViewById(R.id.review_rate_bar)).setRating(3);
        ((EditText) dialog.findViewById(R.id.review_text)).setText("Three stars from me.");
        dialog.findViewById(R.id.review_submit_btn).performClick();
        // Child 0 is the header, so the new review is expected at child 1, ahead of any existing
        // reviews.
        assertTrue(await(() -> list.getChildCount() > 1 && text(list.getChildAt(1), R.id.review_text).equals("Three stars from me.")));
        assertEquals("Sara Karimi", text(list.getChildAt(1), R.id.review_owner_name));
        assertEquals(3f, ((RatingBar) list.getChildAt(1).findViewById(R.id.review_rate)).getRating(), 0f);

        // One up vote on that review. The points are compared in the app's local digits, as
        // toLocalDigits gives them.
        list.getChildAt(1).findViewById(R.id.review_pos_btn).performClick();
        assertTrue(await(() -> list.getChildCount() > 1 && text(list.getChildAt(1), R.id.review_points).equals(AppUtils.toLocalDigits("+1"))));
    }

    @Test
    public void aRatingBarAloneIsKeptAsTheUsersRating() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("_token", "registered-token-1").putString("id", "1001").putInt("level", 10).commit();
        RecyclerView list = (RecyclerView) reviewButton(ProductActivityTest.open(104)).getParent().getParent();
        ((RatingBar) list.findViewById(R.id.user_rate_bar)).setRating(4);
        // Setting the header's bar, with no dialog at all, is enough for a row with the signed-in
        // user's name and a four-star rating to appear.
        assertTrue(await(() -> list.getChildCount() > 1 && text(list.getChildAt(1), R.id.review_owner_name).equals("Sara Karimi")));
        assertEquals(4f, ((RatingBar) list.getChildAt(1).findViewById(R.id.review_rate)).getRating(), 0f);
    }

    @Test
    public void guestIsSentToTheLogin() {
        // A guest of the splash's login2 has a user id, but no account level.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("id", "5000").putInt("level", 1).commit();
        ProductActivity activity = ProductActivityTest.open(101);
        reviewButton(activity).performClick();
        // Here the review button sends the user to ProfileActivity.
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVotesConnectionErrorKeepsTheListWithoutItsRetry() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("_token", "registered-token-1").putString("id", "1001").putInt("level", 10).commit();
        ProductActivity activity = ProductActivityTest.open(101);
        RecyclerView list = (RecyclerView) reviewButton(activity).getParent().getParent();
        // Three rows must be loaded before the error is raised, so there is a filled list for the
        // error to act on.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 3));
        ViewPager pager = activity.findViewById(R.id.pager);
        // instantiateItem hands back the fragment at page 3, and finishUpdate closes the pager
        // adapter's update begun by that call.
        ProductReviewsFragment reviews = (ProductReviewsFragment) pager.getAdapter().instantiateItem(pager, 3);
        pager.getAdapter().finishUpdate(pager);
        // A vote whose request finds no connection: the list's retry would load its page again.
        assertFalse(reviews.onMarketNetworkRequestConnectionError(16));
        // Runs anything the callback posted to the main thread before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        // No view on the page may carry the retry button after the vote error.
        assertNull(activity.findViewById(R.id.connection_error_retry_btn));
    }

    @Test
    public void aRatingWithoutAnAverageParsesAsZero() throws Exception {
        Rating rating = new Rating();
        // With no average field in the JSON, parseJson must leave average at 0.
        rating.parseJson(new JSONObject("{\"sum\": 0, \"counts\": [0, 0, 0, 0, 0]}"));
        assertEquals(0f, rating.average, 0f);
    }
}
