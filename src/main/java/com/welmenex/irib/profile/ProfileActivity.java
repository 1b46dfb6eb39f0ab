/*
 * Activity that hosts the profile pages in one container, choosing the first page from saved
 * state, intent extras or a deep link. It is the fragments' navigator: navigateTo always shows the
 * OTP login fragment, showProfile the profile fragment, optionally asked to open add-credit, and
 * showEditProfile the edit form. Profile requests use this activity as callback, and their ids
 * route the answers: 5 redisplays the profile after an edit, 6 logs out and restarts the process,
 * 0 and 4 open login. A purchase result with request code 100 rewrites the intent and recreates
 * the activity.
 */
package com.welmenex.irib.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welmenex.irib.Analytics;
import com.welmenex.irib.R;
import com.welmenex.irib.SplashActivity;
import com.welmenex.irib.market.PurchaseLauncher;
import com.welmenex.irib.network.BaseNetworkTask;
import com.welmenex.irib.network.ProfileRequest;
import com.welmenex.irib.profile.ProfileUtils.LoginPage;
import com.welmenex.utils.ProcessPhoenix;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileActivity extends BetterActivity implements ProfileRequest.ProfileCallback, ProfileNavigator {

    LoginPage currentPage;
    /**
     * Entry i is the fragment tag for the LoginPage with ordinal i; showPage both finds and
     * registers fragments by it.
     */
    private static final String[] pageTags = {
            "login",
            "register",
            "profile",
            "forgetPass",
            "edit"
    };

    /**
     * Set by a profile/addcredit link and cleared by the next showProfile, so add-credit opens
     * once.
     */
    private boolean pendingAddCredit;
    private int loginReason;
    /**
     * Code from an otp link, passed to the login fragment as "initialOtp"; null otherwise.
     */
    private String otpCode;
    /**
     * The "next" query of an add-credit link; only "fsub" changes what follows a successful
     * purchase.
     */
    private String nextUrl;
 
    /**
     * page is what gets recorded and pageFragmentTag picks the tag, so they can differ: the edit
     * form is recorded as the profile page but tagged "edit".
     */
    private void showPage(LoginPage page, LoginPage pageFragmentTag, BaseProfileFragment newFragment, String title, int enterAnim, int exitAnim) {
        currentPage = page;
        FragmentManager supportFragmentManager = b_();
        // A fragment already registered under the tag is reused instead of the new one, so its
        // existing arguments apply rather than the new ones.
        BaseProfileFragment resumablePage = (BaseProfileFragment) supportFragmentManager.findFragmentByTag(pageTags[pageFragmentTag.ordinal()]);
        if (resumablePage != null) {
            newFragment = resumablePage;
        }
        try {
            // Set on every show because fragments clear it in onDestroy.
            newFragment.navigator = this;
            FragmentTransaction transactionBuilder = supportFragmentManager.beginTransaction();
            transactionBuilder.setCustomAnimations(enterAnim, exitAnim);
            transactionBuilder.replace(R.id.container, newFragment, pageTags[pageFragmentTag.ordinal()]);
            transactionBuilder.commit();
            setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void submitProfile(String name, int birthYear, boolean isMale) {

        Map<String, String> params = new HashMap<>();
        // Credentials come from the "user" preferences with "0" when absent; gender is "1" for
        // male and "2" otherwise, and id 5 makes onSuccess show the profile again.
        SharedPreferences settings = getSharedPreferences("user", Context.MODE_PRIVATE);
        params.put("user", settings.getString("id", "0"));
        params.put("token", settings.getString("_token", "0"));
        params.put("name", name);
        params.put("birthyear", String.valueOf(birthYear));
        params.put("gender", isMale ? "1" : "2");
        new ProfileRequest(this, params, 5, this).fetch("ProfileUtils");
    }

    @Override
    public void onSuccess(int requestId, JSONObject response) {

        try {
            switch (requestId) {
                case 0:
                    navigateTo(LoginPage.PAGE_LOGIN);
                    Analytics.logSignUp(true);
                    return;

                case 1:
                    // Save login response
                    ProfileUtils.saveUser(this, response);
                    Analytics.logLogin(true);

                    // Update data & UI
                    if (currentPage == LoginPage.PAGE_PROFILE) showProfile();
                    else {
                        setResult(1);
                        finish();
                    }

                    return;

                case 4:
                    navigateTo(LoginPage.PAGE_LOGIN);
                    return;

                case 5:
                    showProfile();
                    return;

                case 6:
                    // Id 6 logs out, then clears the cache and restarts the process through
                    // onNeedLogin.
                    ProfileUtils.logout(this);
                    onNeedLogin(6);
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleFailure(int requestId) {
        // Only sign-up (0) and login (1) failures are logged, and every id returns false.
        switch (requestId) {
            case 0:
                Analytics.logSignUp(false);
                return false;

            case 1:
                Analytics.logLogin(false);
        }

        return false;
    }

    @Override
    public void onNeedLogin(int requestId) {
        // Id 6 clears the network cache and restarts the app process; any other id opens login.
        if (requestId == 6) {
            BaseNetworkTask.clearCache(this);
            ProcessPhoenix.triggerRebirth(this);
        }
        else navigateTo(LoginPage.PAGE_LOGIN);
    }

    @Override
    public boolean handleConnectionError() {
        return false;
    }

    @Override
    public void navigateTo(LoginPage page) {

        // Create Fragment & Init
        BaseProfileFragment newFragment = new LoginOtpFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("loginReasonResId", loginReason);
        bundle.putString("initialOtp", otpCode);
        newFragment.setArguments(bundle);

        showPage(page, LoginPage.PAGE_LOGIN, newFragment, getString(R.string.profile_login_title), R.anim.slide_from_left, R.anim.push_to_right);
    }

    @Override
    public void exitToSplash() {

        // Close
        finish();
        // Finishes first so the splash screen starts on its own, without this page below it.
        startActivity(new Intent(this, SplashActivity.class));
    }

    @Override
    public void showProfile() {

        // Hide Keyboard
        View currentFocus = getCurrentFocus();
        // Hides the keyboard left open by a login or edit field.
        if (currentFocus != null) ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

        // Create Fragment & Init
        BaseProfileFragment newFragment = new ProfileFragment();
        // The flag is cleared once used so later profile displays don't open add-credit again.
        if (pendingAddCredit) {
            pendingAddCredit = false;
            Bundle bundle = new Bundle();
            bundle.putBoolean("initialProfileAddCredit", true);
            newFragment.setArguments(bundle);
        }

        showPage(LoginPage.PAGE_PROFILE, LoginPage.PAGE_PROFILE, newFragment, getString(R.string.title_profile), R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void showEditProfile() {
        // Recorded as the profile page, so a recreated activity reopens the profile rather than
        // the edit form.
        showPage(LoginPage.PAGE_PROFILE, LoginPage.PAGE_EDIT, new EditProfileFragment(), getString(R.string.profile_edit_title), R.anim.slide_from_right, R.anim.push_to_left);
    }

    @Override
    public void loadProfile() {
        // Sent as id 6, whose success logs out and restarts the app.
        Map<String, String> modifiedParams = ProfileUtils.addAuthParams(this, null);
        new ProfileRequest(this, modifiedParams, 6, this).fetch("ProfileUtils");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // Init Properties
        currentPage = LoginPage.PAGE_PROFILE;

        // Intent Data
        if (savedInstanceState != null) {
            // A recreated activity keeps its page and ignores the intent extras.
            currentPage = (LoginPage) savedInstanceState.getSerializable("initialPage");
        } else {

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Extras without a page, e.g. a browser's on a deep link, keep the profile page.
                if (bundle.containsKey("initialProfilePage")) currentPage = (LoginPage) bundle.getSerializable("initialProfilePage");
                // getInt gives 0 when the extra is absent; the value is passed to the login
                // fragment.
                loginReason = bundle.getInt("loginReasonResId");
            }
        }

        // Deep Linking
        Uri data = getIntent().getData();
        if (data != null) {

            // getHost returns null for a URI without an authority; it then matches no host below.
            String host = data.getHost() == null ? "" : data.getHost();
            String url = data.getPath();

            // Example: host "otp" with path "/1234" opens login with otpCode "1234"; host
            // "profile" with "/addcredit" in the path queues add-credit and keeps its "next"
            // query.
            if (host.equals("login")) currentPage = LoginPage.PAGE_LOGIN;
            else if (host.equals("profile")) {
                currentPage = LoginPage.PAGE_PROFILE;
                if (url.contains("/addcredit")) {
                    pendingAddCredit = true;
                    nextUrl = data.getQueryParameter("next");
                }
            }
            else if (host.equals("otp")) {
                currentPage = LoginPage.PAGE_LOGIN;
                otpCode = url.replace("/", "");
            }
            else if (host.equals("register")) currentPage = LoginPage.PAGE_REGISTER;

            else if (host.equals("mediaportal.example")) {

                if (url.equals("/otp/")) {
                    currentPage = LoginPage.PAGE_LOGIN;
                    otpCode = data.getQueryParameter("otp");
                }
            }

            // An fsub link, by host or path, forces the profile page and posts a purchase launch
            // to run after onCreate, only for users at the minimum level.
            if (host.equals("fsub") || (url != null && url.equals("/fsub"))) {
                currentPage = LoginPage.PAGE_PROFILE;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (ProfileUtils.hasMinimumLevel(ProfileActivity.this)) PurchaseLauncher.launch(ProfileActivity.this, 83659, 0);
                    }
                });
            }
        }

        // Load Login Page
        switch (currentPage) {

            // Register also gets the OTP login page.
            case PAGE_LOGIN:
            case PAGE_REGISTER:
                navigateTo(LoginPage.PAGE_LOGIN);
                break;

            case PAGE_PROFILE:
                // Users below the minimum level get the login fragment instead of the profile.
                if (ProfileUtils.hasMinimumLevel(this)) showProfile();
                else navigateTo(LoginPage.PAGE_PROFILE);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back as "initialPage" in onCreate.
        outState.putSerializable("initialPage", currentPage);
    }

    @Override
    protected void onStop() {
        // Requests under BetterActivity.TAG are cancelled when the activity stops.
        BaseNetworkTask.cancelRequests(this, BetterActivity.TAG);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 100 && resultCode == RESULT_OK) {
            pendingAddCredit = false;

            // Update Profile Data
            Intent intent = getIntent();
            intent.putExtra("initialProfilePage", LoginPage.PAGE_PROFILE);
            Uri nextData = null;
            if (nextUrl != null && nextUrl.equals("fsub")) nextData = Uri.parse("mediaportal://fsub");
            intent.setData(nextData);
            setIntent(intent);

            // Recreate Activity
            recreate();
        }
    }
}
