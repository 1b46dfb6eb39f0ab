/*
 * One-time-password login screen whose ViewFlipper steps through phone entry, email entry, a
 * four-character pincode entry and a guest page. Submitting a phone number or email stores it,
 * with the chosen mode, in the "loginOtp" preferences and asks BaseUtils for a pincode with this
 * fragment as the callback. An answer with id 7 moves to the pincode step, and typing four
 * characters there sends a verification built from those stored values. An answer with id 8 saves
 * the user and has the navigator restart from the splash screen. Each step change is written to
 * the same preferences, so a new view returns to it unless an initial OTP argument overrides it.
 */
package com.welmenex.irib.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.welmenex.account.AccountRequest;
import com.welmenex.account.BaseUtils;
import com.welmenex.account.UserInfo;
import com.welmenex.irib.Analytics;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.web.WebActivity;

import org.json.JSONObject;

public final class LoginOtpFragment extends BaseProfileFragment implements View.OnClickListener, AccountRequest.RequestCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intent Data
        Bundle bundle = this.getArguments();
        // Bundle.getString with a default returns "" for a missing key and also for a stored null,
        // as ProfileActivity passes when no otp link was given, so initialOtp is never null after
        // this.
        initialOtp = "";
        if (bundle != null) {
            initialOtp = bundle.getString("initialOtp", "");
        }
    }

    /**
     * Int constants for the four steps, numbered from 1; each step minus one is both its
     * ViewFlipper child index and the value saved as "loginPage".
     */
    static final class LoginStep {

        public static final int PHONE = 1;
        public static final int EMAIL = 2;
        public static final int PINCODE = 3;
        public static final int GUEST = 4;

        private static final int[] VALUES = {
                PHONE,
                EMAIL,
                PINCODE,
                GUEST
        };

        private LoginStep() {
        }

        public static int[] values() {
            // Returns a copy, so callers can't change the shared table; index i holds step i+1,
            // which is how a saved "loginPage" maps back to a step.
            return VALUES.clone();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        phoneSubmitButton.dispose();
        emailSubmitButton.dispose();
        if (resendTimer != null) resendTimer.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_login_otp, container, false);
        // Enables the help menu inflated in onCreateOptionsMenu.
        setHasOptionsMenu(true);

        // Find Buttons
        phoneSubmitButton = rootView.findViewById(R.id.login_submit_phone_btn);
        emailSubmitButton = rootView.findViewById(R.id.login_submit_email_btn);
        guestButton = rootView.findViewById(R.id.login_as_guest);
        emailTab = rootView.findViewById(R.id.login_by_email);
        phoneTab = rootView.findViewById(R.id.login_by_phone);

        // Bind Buttons Event
        phoneSubmitButton.setOnClickListener(this);
        emailSubmitButton.setOnClickListener(this);
        guestButton.setOnClickListener(this);
        emailTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);

        // Flipper Animations
        modeFlipper = rootView.findViewById(R.id.login_otp_layout_flipper);
        modeFlipper.setInAnimation(getContext(), R.anim.slide_from_left);
        modeFlipper.setOutAnimation(getContext(), R.anim.push_to_right);

        // Pincode Case
        pincodeEdit = rootView.findViewById(R.id.login_pincode_edit);
        pincodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Fires whenever the field holds exactly four characters, including text set from
                // code, so an initial OTP of length four is verified without typing; the pincode
                // step clears the field, which doesn't fire it.
                if (s.length() == 4) {

                    // Show Loader
                    pincodeProgress.setVisibility(View.VISIBLE);

                    // Submit Pincode & Params
                    String otpMode;
                    String email = "";
                    String phone = "";
                    SharedPreferences settings = getContext().getSharedPreferences("loginOtp", Context.MODE_PRIVATE);
                    // The saved step is dropped once a code is sent, so a new view won't reopen a
                    // step unless showStep records one again.
                    settings.edit().remove("loginPage").apply();

                    // Mode and contact are read from preferences written by the submit handlers,
                    // not from the fields; any mode other than "mobile" is handled as email, and
                    // the unused contact is sent empty.
                    otpMode = settings.getString("loginMode", "mobile");
                    if (otpMode.equals("mobile")) {
                        loginMode = LoginMode.LOGIN_MODE_PHONE;
                        phone = settings.getString("mobile", "");

                        email = "";
                    } else {

                        loginMode = LoginMode.LOGIN_MODE_EMAIL;
                        email = settings.getString("email", "");

                        phone = "";
                    }

                    // The typed code goes out with the device id; the result arrives through
                    // onSuccess, onFailure or onNetworkError.
                    BaseUtils.verifyPincode(getContext(), "mediaportal.example", "Sample Channel", LoginOtpFragment.this, phone, email, pincodeEdit.getText().toString(), AppUtils.getDeviceId(getContext()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        pincodeProgress = rootView.findViewById(R.id.login_pincode_progress);

        // Phone Case
        phoneEdit = rootView.findViewById(R.id.login_phonenumber_edit);
        emailEdit = rootView.findViewById(R.id.login_email_edit);
        // Keeps the phone number left to right even in right-to-left layouts; setLayoutDirection
        // exists from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) phoneEdit.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // OTP Resend
        resendButton = rootView.findViewById(R.id.login_pincode_resend_countdown);
        resendButton.setOnClickListener(this);

        // Initial Info
        if (initialOtp.length() >= 4) {
            // Runs one second later: "phone" and "email" open those steps, and any other value of
            // four or more characters opens the pincode step and is put in the field, which
            // submits it only at exactly four, e.g. "1234" is sent but "12345" waits.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The user may have left within the second; views are only touched while attached.
                    if (getActivity() == null || !isAdded()) return;
                    if (initialOtp.equals("phone")) showStep(LoginStep.PHONE);
                    else if (initialOtp.equals("email")) showStep(LoginStep.EMAIL);
                    else {
                        showStep(LoginStep.PINCODE);
                        pincodeEdit.setText(initialOtp);
                    }
                }
            }, 1000);
        } else {
            // Without an initial OTP, the fields are prefilled from the saved contact first, then
            // from the account's user info.
            SharedPreferences settings = getContext().getSharedPreferences("loginOtp", Context.MODE_PRIVATE);
            String emailKey = settings.getString("email", "");
            String mobileKey = settings.getString("mobile", "");

            UserInfo userInfo = BaseUtils.getUserInfo(getContext());
            // An email longer than four characters wins; the phone takes an 11-character saved
            // number, else the account's, else the prefix "09" that the submit check requires.
            if (emailKey.length() > 4) emailEdit.setText(emailKey);
            else if (userInfo.email.length() > 4) emailEdit.setText(userInfo.email);
            if (mobileKey.length() == 11) phoneEdit.setText(mobileKey);
            else if (userInfo.mobile.length() == 11) phoneEdit.setText(userInfo.mobile);
            else phoneEdit.setText("09");
            // "loginPage" holds step minus one, so a stored 2 gives values()[2], the pincode step;
            // showStep then writes the same value back.
            if (settings.contains("loginPage")) showStep(LoginStep.values()[settings.getInt("loginPage", 0)]);
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.login, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_login_help) {
            // The help item opens the account FAQ page in the app's web screen.
            WebActivity.launch(getContext(), "http://mediaportal.example/account_faq.html");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(int apiId, JSONObject response) {
        // Answers, like errors, can arrive after the fragment is detached; nothing is done then.
        if (getActivity() == null || !isAdded()) return;
        // Id 7 shows the pincode step, which clears the field and restarts the resend countdown.
        if (apiId == 7) {
            showStep(LoginStep.PINCODE);
            Analytics.logRequestOtp(loginMode.name(), true);
        }
        else if (apiId == 8) {
            // Id 8 means the code was accepted: the countdown stops, the response is saved as the
            // user, and the flow restarts from the splash screen.
            resendTimer.cancel();
            BaseUtils.saveUser(getContext(), response);
            Analytics.logLoginOtp(loginMode.name(), true);

            // Close & Restart From Splash
            navigator.exitToSplash();
        }
    }

    @Override
    public boolean onNetworkError() {
        // Redraws the current step, which resets the button and, on the pincode step, the timer,
        // while attached.
        if (getActivity() != null && isAdded()) showStep(step);
        return false;
    }

    @Override
    public boolean onFailure(int apiId) {
        if (getActivity() != null && isAdded()) {
            // A failed id 7 redraws the current step, undoing the submit button's progress
            // animation; a failed id 8 reopens the pincode step, clearing the field and restarting
            // the 60-second countdown.
            if (apiId == 7) {
                showStep(step);
                Analytics.logRequestOtp(loginMode.name(), false);
            } else if (apiId == 8) {
                showStep(LoginStep.PINCODE);
                Analytics.logLoginOtp(loginMode.name(), false);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_as_guest:
                showStep(LoginStep.GUEST);
                return;

            case R.id.login_by_email:
                showStep(LoginStep.EMAIL);
                return;

            case R.id.login_by_phone:
                showStep(LoginStep.PHONE);
                return;

            case R.id.login_pincode_resend_countdown:
                // Resend goes back to the entry step of the current mode so the contact can be
                // submitted again; in guest mode nothing happens.
                if (loginMode == LoginMode.LOGIN_MODE_PHONE) showStep(LoginStep.PHONE);
                else if (loginMode == LoginMode.LOGIN_MODE_EMAIL) showStep(LoginStep.EMAIL);
                return;

            case R.id.login_submit_email_btn: {

                String emailText = emailEdit.getText().toString().replace(" ", "");
                emailEdit.setText(emailText);
                if (AppUtils.isValidEmail(emailEdit.getText().toString())) {

                    String subType = "SampleChannel";
                    SharedPreferences settings = getContext().getSharedPreferences("loginOtp", Context.MODE_PRIVATE);
                    // Address and mode are stored before the request because the pincode watcher
                    // reads them from preferences, not from the fields.
                    settings.edit().putString("email", emailEdit.getText().toString()).apply();
                    settings.edit().putString("loginMode", "email").apply();

                    // Shows progress on the button until showStep reverts it on the email step.
                    emailSubmitButton.startAnimation();

                    // Either Phone Or Email
                    BaseUtils.requestPincode(getContext(), "mediaportal.example", "Sample Channel", subType, this, "", emailEdit.getText().toString());
                    return;
                }

                emailEdit.setError(getString(R.string.error_email_address_not_valid));
                return;
            }

            case R.id.login_submit_phone_btn: {

                String phoneStr = phoneEdit.getText().toString();
                // Only 11 characters starting with "09", i.e. "09" and nine more, are sent;
                // anything else gets a field error and no request.
                if (phoneStr.startsWith("09") && phoneStr.length() == 11) {

                    String subCode = "SampleChannel";
                    SharedPreferences settings = getContext().getSharedPreferences("loginOtp", Context.MODE_PRIVATE);
                    // Stored for the pincode watcher, as in the email case.
                    settings.edit().putString("mobile", phoneEdit.getText().toString()).apply();
                    settings.edit().putString("loginMode", "mobile").apply();

                    // Progress lasts until showStep reverts it on the phone step.
                    phoneSubmitButton.startAnimation();

                    // Either Phone Or Email
                    BaseUtils.requestPincode(getContext(), "mediaportal.example", "Sample Channel", subCode, this, phoneEdit.getText().toString(), "");
                    return;
                }

                phoneEdit.setError(getText(R.string.error_phone_not_valid));
                return;
            }
        }
    }

    private void showStep(int step) {
        // Records the step, sets loginMode, shows flipper child step minus one, chooses which mode
        // tabs are visible, then saves the step; every path into a step, including retries after
        // errors, goes through here.
        this.step = step;
        switch (step) {
            case LoginStep.PHONE:
                loginMode = LoginMode.LOGIN_MODE_PHONE;
                // Reverting the animation makes a retry after a failed request show a usable
                // button again.
                modeFlipper.setDisplayedChild(0);
                phoneSubmitButton.revertAnimation();
                phoneTab.setVisibility(View.GONE);
                emailTab.setVisibility(View.VISIBLE);
                break;

            case LoginStep.EMAIL:
                modeFlipper.setDisplayedChild(1);
                loginMode = LoginMode.LOGIN_MODE_EMAIL;
                emailSubmitButton.revertAnimation();
                phoneTab.setVisibility(View.VISIBLE);
                emailTab.setVisibility(View.GONE);
                break;

            case LoginStep.PINCODE:
                modeFlipper.setDisplayedChild(2);
                // Hides the loader that the pincode watcher shows while a code is being checked.
                pincodeProgress.setVisibility(View.INVISIBLE);
                phoneTab.setVisibility(View.GONE);
                emailTab.setVisibility(View.GONE);

                // Reset OTP Timer
                resendButton.setEnabled(false);
                // Clearing the field also means an old code can't be verified by mistake.
                pincodeEdit.setText("");
                if (resendTimer != null) resendTimer.cancel();
                resendTimer = new CountDownTimer(60000, 1000) {

                    @Override
                    public void onFinish() {
                        resendButton.setText(R.string.profile_login_pincode_resend);
                        resendButton.setEnabled(true);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Stops itself once detached or without an activity, since getString below
                        // needs one.
                        if (isDetached() || getActivity() == null) this.cancel();
                        else {
                            // Whole seconds left, e.g. 59500 ms gives 59; it is passed with 0 as
                            // the first format argument.
                            long secondLeft = millisUntilFinished / 1000;
                            resendButton.setText(getString(R.string.profile_login_pincode_resend_countdown, 0, secondLeft));
                        }
                    }
                };
                resendTimer.start();

                // Focus & Keyboard
                pincodeEdit.requestFocus();
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(pincodeEdit, InputMethodManager.SHOW_IMPLICIT);
                break;

            case LoginStep.GUEST:
                // The guest page shows both tabs so either login mode can still be chosen.
                loginMode = LoginMode.LOGIN_MODE_GUEST;
                modeFlipper.setDisplayedChild(3);
                phoneTab.setVisibility(View.VISIBLE);
                emailTab.setVisibility(View.VISIBLE);
                break;
        }

        // Prefs
        SharedPreferences settings = getContext().getSharedPreferences("loginOtp", Context.MODE_PRIVATE);
        // Saved as step minus one so it indexes LoginStep.values() when read back in onCreateView.
        settings.edit().putInt("loginPage", this.step - 1).apply();
    }

    /**
     * Which contact the flow uses; its name goes into the analytics events for both requests.
     */
    private enum LoginMode {
        LOGIN_MODE_PHONE,
        LOGIN_MODE_EMAIL,
        LOGIN_MODE_GUEST
    }

    CircularProgressButton phoneSubmitButton;
    CircularProgressButton emailSubmitButton;
    TextView guestButton;
    TextView emailTab;
    TextView phoneTab;
    /**
     * Starts as phone, matching the initial step.
     */
    LoginMode loginMode = LoginMode.LOGIN_MODE_PHONE;
    ViewFlipper modeFlipper;
    EditText phoneEdit;
    EditText emailEdit;
    EditText pincodeEdit;
    ProgressWheel pincodeProgress;
    CountDownTimer resendTimer;
    AppCompatButton resendButton;
    /**
     * Set in onCreate from the arguments; "" when none was given.
     */
    String initialOtp;
    /**
     * Current step, redrawn by the error callbacks.
     */
    int step = LoginStep.PHONE;
}
