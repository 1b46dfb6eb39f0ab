/*
 * Tests the sign-in screen of ProfileActivity and the profile it shows once signed in. A fresh
 * StandIn is launched before each test. submit() types into a field and presses a button.
 * codeFor() fetches the one-time code sent to a number, so the test can type a wrong code and then
 * the right one. Signed-in tests write token, id and level into the "user" preferences before
 * opening the activity. Further tests check transaction paging, a deep link with extras, and a
 * profile answer that arrives after the screen is gone.
 */
package com.welmenex.irib.profile;

import static com.welmenex.irib.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.welmenex.irib.R;
import com.welmenex.irib.SplashActivity;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * Runs before every test, so each one starts with its own StandIn.
     */
    @Before
    public void launch() {
        StandIn.launch();
    }

    private static ProfileActivity open() {
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    /**
     * Reads the whole answer as the code string; try-with-resources closes the stream.
     */
    private static String codeFor(String to) throws Exception {
        try (InputStream in = new URL("https://account.provider.example/standin/code?to=" + to).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    private static void submit(ProfileActivity activity, int edit, String text, int button) {
        ((EditText) activity.findViewById(edit)).setText(text);
        activity.findViewById(button).performClick();
    }

    @Test
    public void phoneAndEmailChecks() {
        ProfileActivity activity = open();
        ViewFlipper flipper = activity.findViewById(R.id.login_otp_layout_flipper);
        submit(activity, R.id.login_phonenumber_edit, "0812345678", R.id.login_submit_phone_btn);
        // Both ten-digit numbers are refused with an error on the field, while the eleven-digit
        // number in the next test is accepted.
        assertNotNull(((EditText) activity.findViewById(R.id.login_phonenumber_edit)).getError());
        submit(activity, R.id.login_phonenumber_edit, "0912345678", R.id.login_submit_phone_btn);
        assertNotNull(((EditText) activity.findViewById(R.id.login_phonenumber_edit)).getError());

        activity.findViewById(R.id.login_by_email).performClick();
        submit(activity, R.id.login_email_edit, "no-at-sign", R.id.login_submit_email_btn);
        assertNotNull(((EditText) activity.findViewById(R.id.login_email_edit)).getError());
        // The flipper stays on child 1, the email form, after the refused address.
        assertEquals(1, flipper.getDisplayedChild());

        // A leading space does not block the address, and the flipper moves on to child 2.
        submit(activity, R.id.login_email_edit, " reza@example.com", R.id.login_submit_email_btn);
        assertTrue(await(() -> flipper.getDisplayedChild() == 2));
    }

    @Test
    public void wrongCodeIsRefusedRightCodeIsSavedAndLogoutClearsTheUser() throws Exception {
        ProfileActivity activity = open();
        submit(activity, R.id.login_phonenumber_edit, "09127654321", R.id.login_submit_phone_btn);
        View progress = activity.findViewById(R.id.login_pincode_progress);
        assertTrue(await(() -> ((ViewFlipper) activity.findViewById(R.id.login_otp_layout_flipper)).getDisplayedChild() == 2));
        String code = codeFor("09127654321");
        EditText pincode = activity.findViewById(R.id.login_pincode_edit);

        // Adding one modulo 10000 and padding to four digits always gives a different code: 9999
        // becomes 0000, and 0412 becomes 0413.
        pincode.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        // The check starts as soon as the text is set, and when it ends the user level is still 0.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(await(() -> progress.getVisibility() == View.INVISIBLE));
        assertEquals(0, ProfileUtils.getUserInfo(activity).level);

        pincode.setText(code);
        Intent[] next = new Intent[1];
        // The right code leads to SplashActivity; the array keeps the found intent for the checks
        // below.
        assertTrue(await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("09127654321", ProfileUtils.getUserInfo(activity).mobile);
        assertTrue(ProfileUtils.hasMinimumLevel(activity));

        ProfileActivity profile = open();
        // Once signed in, the title is the mobile number.
        assertTrue(await(() -> "09127654321".contentEquals(profile.getTitle())));
        shadowOf(profile).clickMenuItem(R.id.action_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming logout starts another activity. After that, the user id reads "0" and the
        // token is gone.
        assertTrue(await(() -> shadowOf(profile).getNextStartedActivity() != null));
        assertEquals("0", ProfileUtils.getUserId(profile));
        assertNull(profile.getSharedPreferences("user", 0).getString("_token", null));
    }

    @Test
    public void transactionsPageOn() {
        // apply() updates the preferences in memory at once, so the activity sees the user even
        // before the disk write ends.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("_token", "registered-token-1").putString("id", "1001").putInt("level", 10).apply();
        ProfileActivity activity = open();
        ProfileFragment[] profile = new ProfileFragment[1];
        assertTrue(await(() -> (profile[0] = (ProfileFragment) activity.b_().findFragmentByTag("profile")) != null
                && profile[0].userInfo != null));
        // FragmentPagerAdapter tags the page at position 1 of the pager with this name, so the
        // lookup finds the transactions page.
        TransactionsFragment list = (TransactionsFragment) profile[0].getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        // The first load holds 31 entries, and the next page brings 5 more.
        assertTrue(await(() -> list.transactions.size() == 31));
        assertEquals("Amount", list.transactions.get(0).price);
        list.loadNextPage();
        assertTrue(await(() -> list.transactions.size() == 36));

        // A refresh returns to the first page's 31 entries and leaves shouldLoad true for further
        // paging.
        list.refreshData();
        assertTrue(await(() -> list.transactions.size() == 31));
        assertTrue(list.shouldLoad());
    }

    @Test
    public void linkWithExtrasButNoPageOpensTheDefaultPage() {
        // The link names no page and carries only a browser extra; the login flipper shows the
        // default page was built.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mediaportal://home")).putExtra("com.android.browser.application_id", "browser");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, link).setup().get();
        assertNotNull(activity.findViewById(R.id.login_otp_layout_flipper));
    }

    /**
     * Passes only if the late callbacks throw nothing, since it has no assertion of its own.
     */
    @Test
    public void answersAfterTheScreenIsLeftAreDropped() throws Exception {
        Intent otpLink = new Intent(Intent.ACTION_VIEW, Uri.parse("mediaportal://otp/1234"));
        // The OTP link's activity is destroyed at once, and idling two seconds lets any pending
        // answer arrive after it is gone.
        Robolectric.buildActivity(ProfileActivity.class, otpLink).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("_token", "registered-token-1").putString("id", "1001").putInt("level", 10).apply();
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        // Taken before destroy, so the failure callback can be called on a fragment whose activity
        // is gone.
        ProfileFragment fragment = (ProfileFragment) profile.get().b_().findFragmentByTag("profile");
        profile.pause().stop().destroy();
        // The profile request failing only now, as on a slow network.
        fragment.handleFailure(2);
    }
}
