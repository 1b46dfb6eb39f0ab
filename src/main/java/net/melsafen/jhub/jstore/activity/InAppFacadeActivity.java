/*
 * Runs an in-app purchase as a dialog-sized activity, moving through four states: intro, phone
 * number entry, one-time-code entry and payment confirmation. Each network step is an inner
 * SonResultTask held in the single task field. Each task disables the controls and calls ApiClient
 * in the background. On success it stores its result in a shared field (content, paymentMethods,
 * signUp, account) and then either starts the next task or sets state and calls updateView. The
 * chain starts when onResume reloads the purchase in the intro state and passes through the
 * payment methods to either sign-up or phone entry. Payment creates a factor that is paid either
 * by MTN, followed by a content fetch, or in BuyBankWebActivity, after which the purchase is read
 * again; finishWithResult reports RESPONSE_CODE 0 with the purchase data when content is paid and
 * 1 otherwise.
 */
package net.melsafen.jhub.jstore.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.melsafen.amaroid.AnalyticsClient;
import net.melsafen.jhub.CharkhoneSdkApp;
import net.melsafen.jhub.PermissionHelper;
import net.melsafen.jhub.api.ApiClient;
import net.melsafen.jhub.inappsdk.R;
import net.melsafen.jhub.json.SonAccount;
import net.melsafen.jhub.json.SonContent;
import net.melsafen.jhub.json.SonFactor;
import net.melsafen.jhub.json.SonPaymentMethods;
import net.melsafen.jhub.json.SonSignIn;
import net.melsafen.jhub.json.SonSignUp;
import net.melsafen.jhub.json.SonSuccess;
import net.melsafen.jhub.util.AccountUtil;
import net.melsafen.jhub.util.DeviceUtil;
import net.melsafen.jhub.util.DialogUtil;
import net.melsafen.jhub.util.PrefsUtil;
import net.melsafen.jhub.util.SonResultTask;
import net.melsafen.jhub.util.UiUtil;
import net.melsafen.jhub.view.CHSDKHtmlTextView;

/**
 * Implements PaymentCallback through reload(), which only reloads the purchase while the activity
 * is still in the intro state.
 */
public class InAppFacadeActivity extends Activity implements PaymentCallback {

    /**
     * okButton's listener drives every state. mtnButton and ipgButton only record selectedMethod
     * and then click okButton, so all three buttons reach the same state switch.
     */
    private Button okButton;
    private Button mtnButton;
    private Button ipgButton;

    /**
     * These layouts are shown and hidden by updateView and updateButtons according to state; none
     * of them changes visibility anywhere else.
     */
    private View contentLayout;
    private View tellLayout;
    private View verifyLayout;
    private View buyVerifyLayout;
    private View buttonLayout;

    private TextView titleView;
    private TextView typeView;
    private TextView producerView;
    private TextView descView;
    private TextView amountView;
    private TextView verifyTextView;
    private TextView verifyBuyTextView;

    private EditText tellEdit;
    private EditText verifyEdit;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it is only
     * registered while the activity is in the foreground.
     */
    private ConnectivityWatcher watcher;
    /**
     * Holds the init response when it carried a non-empty error detail. The phone-entry view reads
     * that detail when no msisdn came with the intent.
     */
    private SonSuccess pendingError;

    private String type;
    private String packageName;
    /**
     * Stays true unless the intent sends editAble=false together with a non-empty msisdn; every
     * task re-enables tellEdit through this flag.
     */
    private boolean editable = true;
    /**
     * Phone number from the intent; when non-empty it prefills tellEdit on the phone-entry screen.
     */
    private String msisdn;
    /**
     * Null unless the intent has a delayPayment extra; it is passed as is to every getPurchase and
     * createFactor call.
     */
    private Integer delayPayment;

    /**
     * Always one of the four STATE_ constants. It is assigned before each updateView call and
     * selects what okListener does on a tap.
     */
    private String state;
    /**
     * Set only when sign-up reports a verified MTN number. The verify view and the MTN button
     * label read getMtnNum from it, so STATE_VERIFY requires it.
     */
    private SonSignUp signUp;
    /**
     * Result of the account lookup; SignInTask reads its user name, so the lookup must succeed
     * before the code is submitted.
     */
    private SonAccount account;
    /**
     * Set by PaymentMethodsTask before sign-up or init runs; updateButtons shows the method
     * buttons only while this is non-null.
     */
    private SonPaymentMethods paymentMethods;
    /**
     * The purchase currently shown. It is cleared before each reload, so a null value means a
     * purchase read is pending or has failed.
     */
    private SonContent content;
    private String sku;
    private String developerPayload;
    /**
     * Either "MTN" or "BANK", written by the method buttons just before okListener runs.
     * FactorTask sends it to the server and branches on it.
     */
    private String selectedMethod;

    /**
     * The only running step. Every transition cancels the task held here before storing and
     * starting the next one, so one request chain is active at a time.
     */
    private SonResultTask<Void, Void, ? extends SonSuccess> task;

    /**
     * Handles okButton taps in the three interactive states; the action depends on the current
     * state.
     */
    private View.OnClickListener okListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // STATE_INTRO has no case, so taps during the first load do nothing.
            switch (state) {
            case STATE_INSERT_TELL:
                // The runtime permission chain runs only when both the app's target SDK and the
                // device are at least API 23. Otherwise the number is submitted at once, since the
                // permissions were granted at install time.
                if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPhonePermission();
                else
                    submitPhoneNumber();
                break;
            case STATE_VERIFY:
                // In the confirmation state a tap creates the factor with the method just chosen.
                // A null content means the purchase must be read again first.
                showError(null);
                if (task != null)
                    task.cancel(true);
                // After a failed re-check on the return from the bank, content is null: the
                // purchase is checked again first, which then creates the factor.
                task = content != null ? new FactorTask() : new PurchaseCheckTask();
                task.execute();
                break;
            case STATE_INSERT_VERIFY:
                // Stops listening for the code broadcast once the user submits, so a late
                // broadcast cannot overwrite the submitted code. unregisterReceiver throws if the
                // receiver is not registered, and the catch absorbs that.
                try {
                    unregisterReceiver(smsReceiver);
                } catch (Throwable e) {
                }

                showError(null);
                List<String> errors = new ArrayList<String>();
                // Worked cases: "" gives the mandatory-field message, "123" gives the at-least-4
                // message, and "1234" or longer passes. No digit check or upper limit is applied.
                if (TextUtils.isEmpty(verifyEdit.getText())) {
                    errors.add(getString(R.string.CH_SDK_mtn_verify_code) + " "
                            + getString(R.string.CH_SDK_is_mandatory));
                } else if (verifyEdit.getText().length() < 4) {
                    errors.add(getString(R.string.CH_SDK_mtn_verify_code) + " "
                            + getString(R.string.CH_SDK_must_be_4_letters_at_least));
                }
                // Only the first error is shown, and no request is sent while any error exists.
                if (errors.size() > 0) {
                    showErrors(errors);
                    return;
                }

                UiUtil.hideKeyboard(getWindow().getDecorView());

                if (task != null)
                    task.cancel(true);
                // The phone comes from the field untrimmed here. AccountLookupTask received the
                // trimmed text, so a number typed with spaces differs between the two calls.
                task = new SignInTask(tellEdit.getText().toString(), verifyEdit.getText().toString().trim());
                task.execute();
                break;
            }
        }
    };

    private View.OnClickListener mtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Picks MTN billing; performClick runs okListener even though updateButtons hides
            // okButton while the method buttons are shown.
            selectedMethod = "MTN";
            okButton.performClick();
        }
    };

    private View.OnClickListener ipgListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Picks bank payment; FactorTask then opens BuyBankWebActivity instead of fetching
            // content.
            selectedMethod = "BANK";
            okButton.performClick();
        }
    };

    /**
     * State names are compared as strings in the switch statements of okListener, updateView and
     * refreshState.
     */
    private static final String STATE_INTRO = "STATE_INTRO";
    private static final String STATE_INSERT_TELL = "STATE_INSERT_TELL";
    private static final String STATE_INSERT_VERIFY = "STATE_INSERT_VERIFY";
    private static final String STATE_VERIFY = "STATE_VERIFY";

    /**
     * Key under which AccountLookupTask stores, through PrefsUtil, the time at which it began
     * waiting for the SMS code.
     */
    private static final String PREFS_WAITING_FOR_SMS_TIMESTAMP = "PREFS_WAITING_FOR_SMS_TIMESTAMP";

    /**
     * Receives the app-internal broadcast built from getSmsAction and copies its verifyCode extra
     * into the code field. The user still has to tap ok to submit.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                verifyEdit.setText(bundle.getString("verifyCode"));
                // Moves the cursor to the end of the filled code so further typing appends.
                verifyEdit.setSelection(verifyEdit.getText().length());
            }
        }
    };

    /**
     * Shows the subscription period line only for the five subscription types. Worked case:
     * Subscription_Month_DayPay with renewable true gives the subscription label, the month label,
     * the with-word, the DayPay label, the and-word and the renewable label, joined by spaces.
     */
    private void updateSubscriptionLabel(TextView typeView) {
        if (content.getType() != null
                && (content.getType().equals("Subscription_Day")
                        || content.getType().equals("Subscription_Week")
                        || content.getType().equals("Subscription_Month")
                        || content.getType().equals("Subscription_Year")
                        || content.getType().equals("Subscription_Month_DayPay"))) {
            typeView.setVisibility(View.VISIBLE);
            String title = DeviceUtil.toPersianDigits(getString(R.string.CH_SDK_subscription)) + " ";
            String sub = "";
            switch (content.getType()) {
            case "Subscription_Day":
                sub = getString(R.string.CH_SDK_Subscription_Day);
                break;
            case "Subscription_Week":
                sub = getString(R.string.CH_SDK_Subscription_Week);
                break;
            case "Subscription_Month":
            case "Subscription_Month_DayPay":
                sub = getString(R.string.CH_SDK_Subscription_Month);
                break;
            case "Subscription_Year":
                sub = getString(R.string.CH_SDK_Subscription_Year);
                break;
            }
            // Only Subscription_Month_DayPay adds the daily-payment clause; it shares the month
            // label with Subscription_Month in the switch above.
            sub += (content.getType().equals("Subscription_Month_DayPay")
                    ? " " + getString(R.string.CH_SDK_with) + " "
                            + getString(R.string.CH_SDK_Subscription_Month_DayPay)
                    : "");
            // A null renewable flag counts as not renewable.
            sub += (content.getRenewable() != null && content.getRenewable()
                    ? " " + getString(R.string.CH_SDK_and) + " " + getString(R.string.CH_SDK_renewable) : "");
            title = title + sub;
            typeView.setText(title);
        } else {
            typeView.setVisibility(View.GONE);
        }
    }

    /**
     * Null hides and empties the error line; any other text shows it and scrolls the form to the
     * top so the message is visible.
     */
    private void showError(String s) {
        TextView errorView = (TextView) findViewById(R.id.textError);
        errorView.setVisibility(s != null ? View.VISIBLE : View.GONE);
        errorView.setText(s != null ? s : "");

        if (s != null)
            ((ScrollView) findViewById(R.id.login_scroller)).scrollTo(0, 0);
    }

    /**
     * Shows only the first error of the list; an empty list leaves the current error line
     * unchanged.
     */
    private void showErrors(List<String> errors) {
        if (errors.size() > 0)
            showError(errors.get(0));
    }

    /**
     * Null clears and hides the warning area. An empty list leaves the current warnings as they
     * are. A non-empty list replaces them with one inflated HTML text view per warning and scrolls
     * to the top.
     */
    private void showWarnings(List<String> warnings) {
        LinearLayout warningLine = (LinearLayout) findViewById(R.id.warningLine);
        if (warnings == null) {
            warningLine.removeAllViews();
            warningLine.setVisibility(View.GONE);
            return;
        }
        if (warnings.size() > 0) {
            warningLine.removeAllViews();
            warningLine.setVisibility(View.VISIBLE);
            for (String warning : warnings) {
                CHSDKHtmlTextView warningView = (CHSDKHtmlTextView) getLayoutInflater()
                        .inflate(R.layout.ch_sdk_merge_warning_message, null);
                warningView.setText(warning);
                warningLine.addView(warningView);
            }
            if (warnings.size() > 0)
                ((ScrollView) findViewById(R.id.login_scroller)).scrollTo(0, 0);
        }
    }

    /**
     * With on set and payment methods known, replaces okButton with the method button row;
     * otherwise it only hides the row, and callers set okButton's visibility themselves.
     */
    private void updateButtons(boolean on, String state) {
        if (on && paymentMethods != null) {
            okButton.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);

            // Each method button is shown only if the server list names it, MTN for the MTN button
            // and IPG for the bank button. An empty or null list leaves both buttons as they were.
            if (paymentMethods.getMethods() != null && paymentMethods.getMethods().size() > 0) {
                mtnButton.setVisibility(
                        paymentMethods.getMethods().contains("MTN") ? View.VISIBLE : View.GONE);
                ipgButton.setVisibility(
                        paymentMethods.getMethods().contains("IPG") ? View.VISIBLE : View.GONE);
            }

            if (buttonLayout.getVisibility() == View.VISIBLE) {
                // Only the confirmation state changes labels. Subscriptions keep the payment
                // notice and a complete-payment label; one-off purchases hide the notice and show
                // the MTN number on the button instead.
                if (state.equals(STATE_VERIFY)) {
                    if (content.getType() != null
                            && (content.getType().equals("Subscription_Day")
                                    || content.getType().equals("Subscription_Week")
                                    || content.getType().equals("Subscription_Month")
                                    || content.getType().equals("Subscription_Year")
                                    || content.getType().equals("Subscription_Month_DayPay"))) {
                        buyVerifyLayout.setVisibility(View.VISIBLE);
                        mtnButton.setText(getString(R.string.CH_SDK_complete_payment));
                    } else {
                        buyVerifyLayout.setVisibility(View.GONE);
                        // The label is the buy-by-MTN text, a line break, the SIM word and the
                        // sign-up number in Persian digits; signUp must be set, which STATE_VERIFY
                        // ensures.
                        mtnButton.setText(getString(R.string.CH_SDK_buy_by_mtn).concat("\n").concat(getString(R.string.CH_SDK_sim)).concat(" ")
                                .concat(DeviceUtil.toPersianDigits(signUp.getMtnNum()))
                                );
                    }
                }
            }
        } else {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Calls init when no verified MTN number is known. Success and failure both lead to the
     * phone-entry screen, so a failed init does not block the user.
     */
    private final class InitTask extends SonResultTask<Void, Void, SonSuccess> {

        @Override
        protected void onPreExecute() {
            // Each task's onPreExecute uses !true, which is false: every control is disabled and
            // the progress view shown. tellEdit is disabled whatever editable says.
            okButton.setEnabled(!true);
            mtnButton.setEnabled(!true);
            ipgButton.setEnabled(!true);
            tellEdit.setEnabled(!true && editable);
            verifyEdit.setEnabled(!true);
            findViewById(R.id.progressOnscreen).setVisibility(!true ? View.GONE : View.VISIBLE);
        }

        @Override
        protected SonSuccess doInBackground(Void... arg0) {
            return ApiClient.getInstance().init();
        }

        @Override
        protected void onWarnings(List<String> warnings) {
            showWarnings(warnings);
        }

        @Override
        protected void onSuccess(SonSuccess result) {
            // Results that arrive after the activity has started finishing are ignored, in every
            // task.
            if (isFinishing())
                return;

            // An init response with an error detail is kept for updateView, which puts that detail
            // into the phone field when no msisdn prefill exists.
            if (result.getErrorDetail() != null && !result.getErrorDetail().isEmpty()) {
                pendingError = result;
            } else {
                pendingError = null;
            }

            okButton.setEnabled(true);
            mtnButton.setEnabled(true);
            ipgButton.setEnabled(true);
            tellEdit.setEnabled(editable);
            verifyEdit.setEnabled(true);
            findViewById(R.id.progressOnscreen).setVisibility(View.GONE);
            // Controls are re-enabled first because updateView below may request focus on
            // tellEdit.
            state = STATE_INSERT_TELL;
            updateView();
        }

        @Override
        protected void onFailure(SonSuccess result) {
            if (isFinishing())
                return;

            okButton.setEnabled(true);
            mtnButton.setEnabled(true);
            ipgButton.setEnabled(true);
            tellEdit.setEnabled(editable);
            verifyEdit.setEnabled(true);
            findViewById(R.id.progressOnscreen).setVisibility(View.GONE);
            state = STATE_INSERT_TELL;
            updateView();
        }
    }

    /**
     * Runs when a stored auth token exists and asks the server for the account's MTN registration.
     */
    private final class SignUpTask extends SonResultTask<Void, Void, SonSuccess> {

        @Override
        protected void onPreExecute() {
            okButton.setEnabled(!true);
            mtnButton.setEnabled(!true);
            ipgButton.setEnabled(!true);
            tellEdit.setEnabled(!true && editable);
            verifyEdit.setEnabled(!true);
            findViewById(R.id.progressOnscreen).setVisibility(!true ? View.GONE : View.VISIBLE);
        }

        @Override
        protected SonSuccess doInBackground(Void... arg0) {
            return ApiClient.getInstance().signUp(AccountUtil.getAuthToken());
        }

        @Override
        protected void onWarnings(List<String> warnings) {
            showWarnings(warnings);
        }

        @Override
        protected void onSuccess(SonSuccess resultx) {
            if (isFinishing())
                return;

            SonSignUp result = (SonSignUp) resultx;
            okButton.setEnabled(true);
            mtnButton.setEnabled(true);
            ipgButton.setEnabled(true);
            tellEdit.setEnabled(editable);
            verifyEdit.setEnabled(true);
            findViewById(R.id.progressOnscreen).setVisibility(View.GONE);
            // Without a number or without verification, the flow falls back to init and phone
            // entry. A verified number goes straight to the payment confirmation screen.
            if (result.getMtnNum() == null || !result.getMtnVerify()) {
                showError(null);
                if (task != null)
                    task.cancel(true);
                task = new InitTask();
                task.execute();
            } else {
                signUp = result;
                state = STATE_VERIFY;
                updateView();
            }
        }

        @Override
        protected void onFailure(SonSuccess result) {
            if (isFinishing())
                return;

            okButton.setEnabled(true);
            mtnButton.setEnabled(true);
            ipgButton.setEnabled(true);
            tellEdit.setEnabled(editable);
            verifyEdit.setEnabled(true);
            findViewById(R.id.progressOnscreen).setVisibility(View.GONE);
            showError(UiUtil.getErrorText(InAppFacadeActivity.this, result));
        }
    }

    /**
     * Looks up the account for the entered phone number; the server is expected to send the
     * verification code by SMS in response.
     */
    private final class AccountLookupTask extends SonResultTask<Void, Void, SonSuccess> {
        private String phone;

        public AccountLookupTask(String phone) {
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
            okButton.setEnabled(!true);
            mtnButton.setEnabled(!true);
            ipgButton.setEnabled(!true);
            tellEdit.setEnabled(!true && editable);
            verifyEdit.setEnabled(!true);
            findViewById(R.id.progressOnscreen).setVisibility(!true ? View.GONE : View.VISIBLE);
            // The receiver is re-registered before the request so an SMS arriving during the call
            // can still fill the code field. Unregistering first keeps a repeated lookup from
            // registering the receiver twice.
            PrefsUtil.putLong(PREFS_WAITING_FOR_SMS_TIMESTAMP, System.currentTimeMillis());
            try {
                unregisterReceiver(smsReceiver);
            } catch (Throwable e) {
            }
            registerSmsReceiver();
        }

        @Override
        protected SonSuccess doInBackground(Void... arg0) {
            return ApiClient.getInstance().lookupAccount(phone);
        }

        @Override
        protected void onWarnings(List<String> warnings) {
            showWarnings(warnings);
        }

        @Override
        protected void onSuccess(SonSuccess resultx) {
            if (isFinishing())
                return;

            SonAccount result = (SonAccount) resultx;
            okButton.setEnabled(true);
            mtnButton.setEnabled(true);
            ipgButton.setEnabled(true);
            tellEdit.setEnabled(editable);
            verifyEdit.setEnabled(true);
            findViewById(R.id.progressOnscreen).setVisibility(View.GONE);
            // The account is kept for SignInTask, which needs its user name together with the
            // phone and code.
            account = result;
            state = STATE_INSERT_VERIFY;
            updateView();
        }

        @Override
        protected void onFailure(SonSuccess result) {
            if (isFinishing())
                return;

            // A failed lookup sends no code, so the receiver is dropped until the next attempt
            // registers it again.
            try {
                unregisterReceiver(smsReceiver);
            } catch (Throwable e) {
            }

            okButton.setEnabled(true);
            mtnButton.setEnabled(true);
            ipgButton.setEnabled(true);
            tellEdit.setEnabled(editable);
            verifyEdit.setEnabled(true);
            findViewById(R.id.progressOnscreen).setVisibility(View.GONE);
            showError(UiUtil.getErrorText(InAppFacadeActivity.this, result));

        }
    }

    /**
     * Exchanges phone, user name and code for a ticket, stored as the auth token for all later
     * calls.
     */
    private final class SignInTask extends SonResultTask<Void, Void, SonSuccess> {
        private String phone;
        private String code;

        public SignInTask(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            okButton.setEnabled(!true);
            mtnButton.setEnabled(!true);
            ipgButton.setEnabled(!true);
            tellEdit.setEnabled(!true && editable);
            verifyEdit.setEnabled(!true);
            findViewById(R.id.progressOnscreen).setVisibility(!true ? View.GONE : View.VISIBLE);
        }

        @Override
        protected SonSuccess doInBackground(Void... arg0) {
            return ApiClient.getInstance().signIn(phone, account.getUserName(), code);
        }

        @Override
        protected void onWarnings(List<String> warnings) {
            showWarnings(warnings);
        }

        @Override
        protected void onSuccess(SonSuccess resultx) {
            if (isFinishing())
                return;

            SonSignIn result = (SonSignIn) resultx;
            // here is the ticket, save it...
            AccountUtil.setAuthToken(result.getTicket());

            showError(null);
            if (task != null)
                task.cancel(true);
            // Clearing content makes a later okListener tap in STATE_VERIFY run PurchaseCheckTask,
            // should the check below fail.
            content = null;
            // Sign-in skips the confirmation screen: the purchase is read again and, if still
            // unpaid, a factor is created with the method already chosen on the phone screen.
            task = new PurchaseCheckTask();
            task.execute();
        }

        @Override
        protected void onFailure(SonSuccess result) {
            if (isFinishing())
                return;

            okButton.setEnabled(true);
            mtnButton.setEnabled(true);
            ipgButton.setEnabled(true);
            tellEdit.setEnabled(editable);
            verifyEdit.setEnabled(true);
            findViewById(R.id.progressOnscreen).setVisibility(View.GONE);

            showError(UiUtil.getErrorText(InAppFacadeActivity.this, result));
        }
    }

    /**
     * First step of every (re)load. It reads the purchase for sku, type and packageName under the
     * current token, and ends the activity at once when it is already paid.
     */
    private final class ContentCheckTask extends SonResultTask<Void, Void, SonSuccess> {

        @Override
        protected void onPreExecute() {
            okButton.setEnabled(!true);
            mtnButton.setEnabled(!true);
            ipgButton.setEnabled(!true);
            tellEdit.setEnabled(!true && editable);
            verifyEdit.setEnabled(!true);
            findViewById(R.id.progressOnscreen).setVisibility(!true ? View.GONE : View.VISIBLE);
        }

        @Override
        protected SonSuccess doInBackground(Void... arg0) {
            // AccountUtil.getAuthToken may be null on a first run. PaymentMethodsTask later
            // branches on that same null to choose init or sign-up.
            return ApiClient.getInstance().getPurchase(AccountUtil.getAuthToken(), sku, type, packageName,
                   delayPayment);
        }

        @Override
        protected void onWarnings(List<String> warnings) {
            showWarnings(warnings);
        }

        @Override
        protected void onSuccess(SonSuccess resultx) {
            if (isFinishing())
                return;

            SonContent result = (SonContent) resultx;
            content = result;
            if (content.getPaid()) {
                finishWithResult();
            } else {
                showError(null);
                if (task != null)
                    task.cancel(true);
                // An unpaid purchase continues to the payment methods, whose article id comes from
                // the content just stored.
                task = new PaymentMethodsTask();
                task.execute();
            }
        }

        @Override
        protected void onFailure(SonSuccess result) {
            if (isFinishing())
                return;

            okButton.setEnabled(true);
            mtnButton.setEnabled(true);
            ipgButton.setEnabled(true);
            tellEdit.setEnabled(editable);
            verifyEdit.setEnabled(true);
            findViewById(R.id.progressOnscreen).setVisibility(View.GONE);

            // The server code is mapped by its offset from 250: 254 gives invalid-buy-id, 255
            // developer-error and 253 billing-unavailable. Every other code uses UiUtil's generic
            // text.
            if (result.getErrorCode() - 250 == 4) {
                showError(getString(R.string.CH_SDK_invalid_buy_id));
            } else if (result.getErrorCode() - 250 == 5) {
                showError(getString(R.string.CH_SDK_developer_error));
            } else if (result.getErrorCode() - 250 == 3) {
                showError(getString(R.string.CH_SDK_billing_unavailable));
            } else {
                showError(UiUtil.getErrorText(InAppFacadeActivity.this, result));
            }
        }
    }

    /**
     * Used after sign-in, and for a method chosen while content is null. If the content is still
     * unpaid, it goes straight to FactorTask with the current selectedMethod.
     */
    private final class PurchaseCheckTask extends SonResultTask<Void, Void, SonSuccess> {

        @Override
        protected void onPreExecute() {
            okButton.setEnabled(!true);
            mtnButton.setEnabled(!true);
            ipgButton.setEnabled(!true);
            tellEdit.setEnabled(!true && editable);
            verifyEdit.setEnabled(!true);
            findViewById(R.id.progressOnscreen).setVisibility(!true ? View.GONE : View.VISIBLE);
        }

        @Override
        protected SonSuccess doInBackground(Void... arg0) {
            return ApiClient.getInstance().getPurchase(AccountUtil.getAuthToken(), sku, type, packageName,
                   delayPayment);
        }

        @Override
        protected void onWarnings(List<String> warnings) {
            showWarnings(warnings);
        }

        @Override
        protected void onSuccess(SonSuccess resultx) {
            if (isFinishing())
                return;

            SonContent result = (SonContent) resultx;

            content = result;
            // A purchase already paid, for example one completed before sign-in, finishes without
            // creating a second factor.
            if (content.getPaid()) {
                finishWithResult();
            } else {
                showError(null);
                if (task != null)
                    task.cancel(true);
                task = new FactorTask();
                task.execute();
            }
        }

        @Override
        protected void onFailure(SonSuccess result) {
            if (isFinishing())
                return;

            okButton.setEnabled(true);
            mtnButton.setEnabled(true);
            ipgButton.setEnabled(true);
            tellEdit.setEnabled(editable);
            verifyEdit.setEnabled(true);
            findViewById(R.id.progressOnscreen).setVisibility(View.GONE);
            showError(UiUtil.getErrorText(InAppFacadeActivity.this, result));
        }
    }

    /**
     * Loads the methods allowed for the article. It then picks the next step by whether a token is
     * stored: init and phone entry without one, sign-up with one.
     */
    private final class PaymentMethodsTask extends SonResultTask<Void, Void, SonSuccess> {

        @Override
        protected void onPreExecute() {
            okButton.setEnabled(!true);
            mtnButton.setEnabled(!true);
            ipgButton.setEnabled(!true);
            tellEdit.setEnabled(!true && editable);
            verifyEdit.setEnabled(!true);
            findViewById(R.id.progressOnscreen).setVisibility(!true ? View.GONE : View.VISIBLE);
        }

        @Override
        protected SonSuccess doInBackground(Void... arg0) {
            // content is set by ContentCheckTask just before this task starts, so getArticleId is
            // read from that response.
            return ApiClient.getInstance().getPaymentMethods(content.getArticleId());
        }

        @Override
        protected void onWarnings(List<String> warnings) {
            showWarnings(warnings);
        }

        @Override
        protected void onSuccess(SonSuccess resultx) {
            if (isFinishing())
                return;

            SonPaymentMethods result = (SonPaymentMethods) resultx;
            // Stored before the branch so that updateButtons can show the method row in both the
            // phone and confirmation states.
            paymentMethods = result;
            if (AccountUtil.getAuthToken() == null) {
                showError(null);
                if (task != null)
                    task.cancel(true);
                task = new InitTask();
                task.execute();
            } else {
                showError(null);
                if (task != null)
                    task.cancel(true);
                task = new SignUpTask();
                task.execute();
            }
        }

        @Override
        protected void onFailure(SonSuccess result) {
            if (isFinishing())
                return;

            okButton.setEnabled(true);
            mtnButton.setEnabled(true);
            ipgButton.setEnabled(true);
            tellEdit.setEnabled(editable);
            verifyEdit.setEnabled(true);
            findViewById(R.id.progressOnscreen).setVisibility(View.GONE);
            showError(UiUtil.getErrorText(InAppFacadeActivity.this, result));
        }
    }

    /**
     * Runs after the bank page returns and re-reads the purchase. Whatever it returns is reported,
     * because finishWithResult itself checks whether it is paid.
     */
    private final class PurchaseTask extends SonResultTask<Void, Void, SonSuccess> {

        @Override
        protected void onPreExecute() {
            okButton.setEnabled(!true);
            mtnButton.setEnabled(!true);
            ipgButton.setEnabled(!true);
            tellEdit.setEnabled(!true && editable);
            verifyEdit.setEnabled(!true);
            findViewById(R.id.progressOnscreen).setVisibility(!true ? View.GONE : View.VISIBLE);
        }

        @Override
        protected SonSuccess doInBackground(Void... arg0) {
            return ApiClient.getInstance().getPurchase(AccountUtil.getAuthToken(), sku, type, packageName, delayPayment);
        }

        @Override
        protected void onWarnings(List<String> warnings) {
            showWarnings(warnings);
        }

        @Override
        protected void onSuccess(SonSuccess resultx) {
            if (isFinishing())
                return;

            SonContent result = (SonContent) resultx;

            okButton.setEnabled(true);
            mtnButton.setEnabled(true);
            ipgButton.setEnabled(true);
            tellEdit.setEnabled(editable);
            verifyEdit.setEnabled(true);
            findViewById(R.id.progressOnscreen).setVisibility(View.GONE);

            // Paid content yields RESPONSE_CODE 0 and RESULT_OK; unpaid content yields
            // RESPONSE_CODE 1 and RESULT_CANCELED.
            content = result;
            finishWithResult();
        }

        @Override
        protected void onFailure(SonSuccess result) {
            if (isFinishing())
                return;

            okButton.setEnabled(true);
            mtnButton.setEnabled(true);
            ipgButton.setEnabled(true);
            tellEdit.setEnabled(editable);
            verifyEdit.setEnabled(true);
            findViewById(R.id.progressOnscreen).setVisibility(View.GONE);
            showError(UiUtil.getErrorText(InAppFacadeActivity.this, result));
        }
    }

    /**
     * After an MTN factor is created, fetches the content for that factor id, which confirms the
     * charge, and tells the user the outcome in a dialog.
     */
    private final class ContentFetchTask extends SonResultTask<Void, Void, SonSuccess> {
        private Long factorId;

        public ContentFetchTask(Long factorId) {
            this.factorId = factorId;
        }

        @Override
        protected void onPreExecute() {
            okButton.setEnabled(!true);
            mtnButton.setEnabled(!true);
            ipgButton.setEnabled(!true);
            tellEdit.setEnabled(!true && editable);
            verifyEdit.setEnabled(!true);
            findViewById(R.id.progressOnscreen).setVisibility(!true ? View.GONE : View.VISIBLE);
        }

        @Override
        protected SonSuccess doInBackground(Void... arg0) {
            return ApiClient.getInstance().getContent(AccountUtil.getAuthToken(), factorId, "CONTENT");
        }

        @Override
        protected void onWarnings(List<String> warnings) {
            showWarnings(warnings);
        }

        @Override
        protected void onSuccess(SonSuccess result) {
            if (isFinishing())
                return;

            okButton.setEnabled(true);
            mtnButton.setEnabled(true);
            ipgButton.setEnabled(true);
            tellEdit.setEnabled(editable);
            verifyEdit.setEnabled(true);
            findViewById(R.id.progressOnscreen).setVisibility(View.GONE);

            // The server's error detail is preferred as the message; an empty detail falls back to
            // the buy-done text.
            DialogUtil.showMessage(InAppFacadeActivity.this,
                    result.getErrorDetail() != null && result.getErrorDetail().length() > 0
                            ? result.getErrorDetail() : getString(R.string.CH_SDK_buy_done),
                    new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Closing the dialog restarts the load chain; ContentCheckTask then
                            // sees the paid purchase and finishes with RESULT_OK.
                            loadContent();
                        }
                    });
        }

        @Override
        protected void onFailure(SonSuccess result) {
            // On failure the dialog shows the server detail or UiUtil's error text. Closing it
            // ends the activity, which reports paid or not from whatever content currently holds.
            DialogUtil.showMessage(InAppFacadeActivity.this,
                    result.getErrorDetail() != null && result.getErrorDetail().length() > 0
                            ? result.getErrorDetail() : UiUtil.getErrorText(InAppFacadeActivity.this, result),
                    new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finishWithResult();
                        }
                    });
        }
    }

    /**
     * Creates the payment factor for the article with the selected method, the developer payload
     * and the delay setting. The method then decides whether billing continues in-app or in the
     * bank page.
     */
    private final class FactorTask extends SonResultTask<Void, Void, SonSuccess> {

        @Override
        protected void onPreExecute() {
            okButton.setEnabled(!true);
            mtnButton.setEnabled(!true);
            ipgButton.setEnabled(!true);
            tellEdit.setEnabled(!true && editable);
            verifyEdit.setEnabled(!true);
            findViewById(R.id.progressOnscreen).setVisibility(!true ? View.GONE : View.VISIBLE);
        }

        @Override
        protected SonSuccess doInBackground(Void... arg0) {
            // selectedMethod must already be set by a method button tap, and content must hold the
            // unpaid purchase.
            return ApiClient.getInstance().createFactor(AccountUtil.getAuthToken(), content.getArticleId(), "CONTENT", selectedMethod,
                    developerPayload, delayPayment);
        }

        @Override
        protected void onWarnings(List<String> warnings) {
            showWarnings(warnings);
        }

        @Override
        protected void onSuccess(SonSuccess resultx) {
            if (isFinishing())
                return;

            SonFactor result = (SonFactor) resultx;
            // MTN continues without user action: the controls stay disabled while ContentFetchTask
            // charges and fetches.
            if (selectedMethod.equals("MTN")) {
                showError(null);
                if (task != null)
                    task.cancel(true);
                task = new ContentFetchTask(result.getFactorId());
                task.execute();
            } else if (selectedMethod.equals("BANK")) {
                okButton.setEnabled(true);
                mtnButton.setEnabled(true);
                ipgButton.setEnabled(true);
                tellEdit.setEnabled(editable);
                verifyEdit.setEnabled(true);
                findViewById(R.id.progressOnscreen).setVisibility(View.GONE);

                // BANK hands the factor id to BuyBankWebActivity. Its return under request code 21
                // triggers PurchaseTask in onActivityResult.
                Intent i = new Intent(InAppFacadeActivity.this, BuyBankWebActivity.class);
                i.putExtra("PARAM_FACTOR_ID", result.getFactorId());
                // The verified sign-up number is preferred; without one, the number typed on the
                // phone screen is sent.
                i.putExtra("PARAM_CELL_NUMBER",
                        signUp != null && signUp.getMtnNum() != null ? signUp.getMtnNum() : tellEdit.getText().toString());
                startActivityForResult(i, 21);
            }
        }

        @Override
        protected void onFailure(SonSuccess result) {
            if (isFinishing())
                return;

            okButton.setEnabled(true);
            mtnButton.setEnabled(true);
            ipgButton.setEnabled(true);
            tellEdit.setEnabled(editable);
            verifyEdit.setEnabled(true);
            findViewById(R.id.progressOnscreen).setVisibility(View.GONE);
            showError(UiUtil.getErrorText(InAppFacadeActivity.this, result));
        }
    }

    /**
     * First link of the permission chain: phone state, then SMS receipt, then submitPhoneNumber.
     * Each link is skipped when already granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPhonePermission() {
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            UiUtil.hideKeyboard(getWindow().getDecorView());
            // 15454 is matched in onRequestPermissionsResult. The keyboard is hidden so that the
            // system dialog is not covered.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 15454);
        } else {
            requestSmsPermission();
        }
    }

    /**
     * Second link; 64564 is matched in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestSmsPermission() {
        if (checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            UiUtil.hideKeyboard(getWindow().getDecorView());
            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, 64564);
        } else {
            submitPhoneNumber();
        }
    }

    /**
     * Validates the typed number and starts the account lookup. Empty input and malformed numbers
     * stop here with a single error shown.
     */
    private void submitPhoneNumber() {
        showError(null);

        List<String> errors = new ArrayList<String>();
        if (TextUtils.isEmpty(tellEdit.getText())) {
            errors.add(getString(R.string.CH_SDK_mobile_no) + " " + getString(R.string.CH_SDK_is_mandatory));
        } else {
            // This local msisdn is the trimmed field text and hides the intent-supplied field of
            // the same name.
            String msisdn = tellEdit.getText().toString().trim();
            // Accepts exactly 11 digits starting with 09: "09123456789" passes, while "9123456789"
            // and "+989123456789" fail.
            Pattern pattern = Pattern.compile("09\\d{9}");
            boolean isMsisdnValid = msisdn != null && pattern.matcher(msisdn).matches();
            if (!isMsisdnValid) {
                errors.add(getString(R.string.CH_SDK_invalid_mobile_no));
            }
        }

        if (errors.size() > 0) {
            showErrors(errors);
            return;
        }

        UiUtil.hideKeyboard(getWindow().getDecorView());
        if (task != null)
            task.cancel(true);
        // The trimmed number is sent, so leading or trailing spaces never reach the server.
        task = new AccountLookupTask(tellEdit.getText().toString().trim());
        task.execute();
    }

    /**
     * Draws the screen for the current state. The three non-intro states read content, so it must
     * be loaded before state leaves STATE_INTRO.
     */
    private void updateView() {
        switch (state) {
        // While loading, okButton and the content block take their space but stay invisible, and
        // the method row is hidden.
        case STATE_INTRO:
            okButton.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            updateButtons(false, state);
            break;

        // Confirmation screen: the phone and code inputs are hidden and the purchase details and
        // MTN payment notice shown; signUp must hold the verified number.
        case STATE_VERIFY:
            AnalyticsClient.getInstance().sendPageView(this, "Payment");
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(getString(R.string.CH_SDK_ok));
            tellLayout.setVisibility(View.GONE);
            verifyLayout.setVisibility(View.GONE);
            titleView.setText(content.getTitle());
            updateSubscriptionLabel(typeView);
            producerView.setText(content.getProducerTitle());
            if (content.getDescription() != null && !content.getDescription().isEmpty())
                descView.setText(content.getDescription());
            else
                descView.setVisibility(View.GONE);

            // TextUtils.concat keeps any spans from formatPrice. For a weekly subscription the
            // text is a space, the week label, a space and then the price.
            amountView.setText(TextUtils.concat(getSubscriptionPrefix(), UiUtil.formatPrice(InAppFacadeActivity.this, content)));
            contentLayout.setVisibility(View.VISIBLE);
            verifyBuyTextView.setText(String.format(getString(R.string.CH_SDK_will_be_pay_by_mtn),
                    DeviceUtil.toPersianDigits(signUp.getMtnNum())));
            // The notice is made visible here, and updateButtons below hides it again for one-off
            // purchases.
            buyVerifyLayout.setVisibility(View.VISIBLE);
            updateButtons(true, state);
            break;

        // Phone screen: shows the purchase details with the number field, and sends a page view
        // for analytics.
        case STATE_INSERT_TELL:
            AnalyticsClient.getInstance().sendPageView(this, "PhoneNumber");
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(getString(R.string.CH_SDK_ok));
            titleView.setText(content.getTitle());
            updateSubscriptionLabel(typeView);
            producerView.setText(content.getProducerTitle());
            if (content.getDescription() != null && !content.getDescription().isEmpty())
                descView.setText(content.getDescription());
            else
                descView.setVisibility(View.GONE);

            amountView.setText(TextUtils.concat(getSubscriptionPrefix(), UiUtil.formatPrice(InAppFacadeActivity.this, content)));
            contentLayout.setVisibility(View.VISIBLE);
            tellLayout.setVisibility(View.VISIBLE);
            // Prefill order: the intent msisdn first, then the init error detail. Only when
            // neither exists is the soft keyboard requested, and a failure to show it is ignored.
            if (msisdn != null && !msisdn.isEmpty()) {
                tellEdit.setText(msisdn);
                tellEdit.requestFocus();
                tellEdit.setSelection(tellEdit.getText().length());
            } else if (pendingError != null && pendingError.getErrorDetail() != null
                    && !pendingError.getErrorDetail().isEmpty()) {
                tellEdit.setText(pendingError.getErrorDetail());
                tellEdit.requestFocus();
                tellEdit.setSelection(tellEdit.getText().length());
            } else {
                tellEdit.requestFocus();
                tellEdit.setSelection(tellEdit.getText().length());
                try {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(tellEdit,
                            InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception ex) {

                }
            }
            updateButtons(true, state);
            break;

        // Code screen: the phone field is hidden, the number is echoed in Persian digits, and the
        // method row is hidden so that only okButton submits the code.
        case STATE_INSERT_VERIFY:
            AnalyticsClient.getInstance().sendPageView(this, "OTP");
            okButton.setVisibility(View.VISIBLE);
            // Subscriptions label the submit button as complete-payment, since sign-in leads
            // straight into factor creation.
            okButton.setText(
                    content.getType() != null && (content.getType().equals("Subscription_Day")
                            || content.getType().equals("Subscription_Week")
                            || content.getType().equals("Subscription_Month")
                            || content.getType().equals("Subscription_Year")
                            || content.getType().equals("Subscription_Month_DayPay"))
                                    ? getString(R.string.CH_SDK_complete_payment) : getString(R.string.CH_SDK_ok));
            tellLayout.setVisibility(View.GONE);
            verifyTextView.setText(DeviceUtil.toPersianDigits(tellEdit.getText().toString()));
            verifyLayout.setVisibility(View.VISIBLE);
            verifyEdit.requestFocus();
            updateButtons(false, state);
            break;
        }
    }

    /**
     * Returns the period word placed before the price, padded with spaces: Subscription_Day and
     * Subscription_Month_DayPay both give the day label. Non-subscriptions get a single space.
     */
    private String getSubscriptionPrefix() {
        if (content.getType() != null
                && (content.getType().equals("Subscription_Day")
                        || content.getType().equals("Subscription_Week")
                        || content.getType().equals("Subscription_Month")
                        || content.getType().equals("Subscription_Year")
                        || content.getType().equals("Subscription_Month_DayPay"))) {
            StringBuilder title = new StringBuilder(" ");
            String titleMessage = "";
            switch (content.getType()) {
            case "Subscription_Day":
            case "Subscription_Month_DayPay":
                titleMessage = getString(R.string.CH_SDK_Subscription_Day);
                break;
            case "Subscription_Week":
                titleMessage = getString(R.string.CH_SDK_Subscription_Week);
                break;
            case "Subscription_Month":
                titleMessage = getString(R.string.CH_SDK_Subscription_Month);
                break;
            case "Subscription_Year":
                titleMessage = getString(R.string.CH_SDK_Subscription_Year);
                break;
            }
            title.append(titleMessage).append(" ");
            return title.toString();
        }
        return " ";
    }

    /**
     * Reloads the content while still in the intro state.
     */
    private void refreshState() {
        showError(null);

        switch (state) {
        case STATE_INTRO:
            loadContent();
            break;
        }
    }

    /**
     * Starts the load chain from the beginning. Clearing content first makes finishWithResult
     * report cancelled if the activity closes before the new response arrives.
     */
    private void loadContent() {
        showError(null);

        if (task != null)
            task.cancel(true);
        content = null;
        task = new ContentCheckTask();
        task.execute();
    }

    /**
     * Handles the return from the settings screen (72) and from the bank page (21); other request
     * codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 72) {
            // Returning from settings only rechecks the permissions; the phone number is submitted
            // on the user's next ok tap.
            PermissionHelper.recheck();
        } else if (requestCode == 21) {
            showError(null);
            if (task != null)
                task.cancel(true);
            // Content is cleared so that a failed PurchaseTask leaves it null, which okListener's
            // STATE_VERIFY branch answers with PurchaseCheckTask.
            content = null;
            task = new PurchaseTask();
            task.execute();
        }

    }

    /**
     * Entry point of PaymentCallback. It reloads only in the intro state, so later screens are not
     * reset.
     */
    @Override
    public void reload() {
        refreshState();
    }

    /**
     * Back cancels the running step and the SMS listener, then returns a result. A purchase
     * already paid is still reported as RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (task != null)
            task.cancel(true);
        try {
            unregisterReceiver(smsReceiver);
        } catch (Throwable e) {

        }
        finishWithResult();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The dialog width depends on orientation, so it is recomputed on rotation.
        adjustDialogWidth();
    }

    /**
     * Builds the result for the caller. Only a paid content carries the purchase data, taken from
     * getShortDesc, and the signature, taken from getAuthor.
     */
    private void finishWithResult() {
        Intent response = new Intent();
        // A null paid flag counts as unpaid.
        if (content != null && content.getPaid() != null && content.getPaid()) {
            response.putExtra("RESPONSE_CODE", 0);
            response.putExtra("INAPP_PURCHASE_DATA", content.getShortDesc());
            response.putExtra("INAPP_DATA_SIGNATURE", content.getAuthor());
            setResult(RESULT_OK, response);
        } else {
            response.putExtra("RESPONSE_CODE", 1);
            setResult(RESULT_CANCELED, response);
        }
        finish();
    }

    /**
     * Action of the code broadcast, built from the host application's package name so that each
     * app using the SDK has its own action string.
     */
    public static String getSmsAction() {
        return CharkhoneSdkApp.getInstance().getPackageName() + ".set_mtn_verify_code";
    }

    private void registerSmsReceiver() {
        IntentFilter filter = new IntentFilter(getSmsAction());
        // From API 33 a receiver registered at run time must declare whether it is exported.
        // Not-exported limits delivery to broadcasts from this app or the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(smsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(smsReceiver, filter);
    }

    /**
     * Shown after a permanent denial. Dismissing the alert opens this app's system settings page
     * under request code 72.
     */
    private void showPermissionDialog() {
        DialogUtil.showAlert(this, getString(R.string.CH_SDK_permission_detail), getString(R.string.CH_SDK_setting), true,
                new OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 72);
                    }
                });
    }

    /**
     * Sizes the root layout as a dialog. Large and extra-large screens at the listed densities use
     * a fixed dimension; every other device uses a fraction of the screen width.
     */
    @SuppressWarnings("deprecation")
    private void adjustDialogWidth() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Orientation is taken from the display size instead of the configuration. A 1080x1920
        // display is portrait.
        boolean landscape = display.getWidth() > display.getHeight();

        RelativeLayout linearRoot = (RelativeLayout) findViewById(R.id.linearRoot);
        ViewGroup.LayoutParams params = linearRoot.getLayoutParams();

        boolean largeScreen = ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                || ((getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean normalDensity = largeScreen && (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM
                || getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH
                || getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_DEFAULT
                || getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_TV
                || getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH);

        // Worked case: a 1080 px wide portrait screen gives 864 (1080 * 0.8); a 1920 px wide
        // landscape screen gives 998 (1920 * 0.52, truncated).
        int width = normalDensity ? (int) getResources().getDimension(R.dimen.CH_SDK_activity_dialog_width)
                : (int) (getResources().getDisplayMetrics().widthPixels * (landscape ? 0.52 : 0.8));
        params.width = width;

        linearRoot.setLayoutParams(params);
    }

    /**
     * Reads the purchase parameters from the intent, binds the views, applies the configured
     * colours and shows the intro state. The load itself starts in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate; onResume registers it.
        watcher = new ConnectivityWatcher(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_sdk_inapp_activity);

        adjustDialogWidth();

        if (getIntent().hasExtra("sku"))
            sku = getIntent().getExtras().getString("sku");
        if (getIntent().hasExtra("developerPayload"))
            developerPayload = getIntent().getExtras().getString("developerPayload");
        if (getIntent().hasExtra("type"))
            type = getIntent().getExtras().getString("type");
        if (getIntent().hasExtra("packageName"))
            packageName = getIntent().getExtras().getString("packageName");
        if (getIntent().hasExtra("msisdn"))
            msisdn = getIntent().getExtras().getString("msisdn");
        // msisdn is read before this flag, because the field can be locked only when a number is
        // supplied. Worked case: editAble=false with msisdn "" still yields editable true.
        if (getIntent().hasExtra("editAble"))
            editable = getIntent().getExtras().getBoolean("editAble", true)
                    || msisdn == null || msisdn.isEmpty();
        // Checked with hasExtra because getInt returns 0 for a missing key, which would otherwise
        // replace the null default.
        if (getIntent().hasExtra("delayPayment"))
            delayPayment = getIntent().getExtras().getInt("delayPayment");

        okButton = (Button) findViewById(R.id.buttonOk);
        okButton.setOnClickListener(okListener);
        mtnButton = (Button) findViewById(R.id.buttonMTN);
        mtnButton.setOnClickListener(mtnListener);
        ipgButton = (Button) findViewById(R.id.buttonIPG);
        ipgButton.setOnClickListener(ipgListener);

        contentLayout = findViewById(R.id.linearContent);
        tellLayout = findViewById(R.id.linearTell);
        verifyLayout = findViewById(R.id.linearVerify);
        buyVerifyLayout = findViewById(R.id.linearBuyVerify);
        buttonLayout = findViewById(R.id.linearButton);

        titleView = (TextView) findViewById(R.id.contentTitle);
        typeView = (TextView) findViewById(R.id.contentType);
        producerView = (TextView) findViewById(R.id.contentProducer);
        descView = (TextView) findViewById(R.id.contentDesc);
        amountView = (TextView) findViewById(R.id.contentAmount);
        verifyTextView = (TextView) findViewById(R.id.verifyTextView);
        verifyBuyTextView = (TextView) findViewById(R.id.verifyBuyTextView);

        tellEdit = (EditText) findViewById(R.id.tellEditText);
        tellEdit.setEnabled(editable);
        // A locked number field gets the operator-number label and the configured background
        // colour, or the SDK default colour.
        if (!editable) {
            ((TextView) findViewById(R.id.in_tell)).setText(getString(R.string.CH_SDK_label_irancell_number));
            try {
                if (CharkhoneSdkApp.getConfig("bg.color") != null)
                    tellEdit.setBackgroundColor(Color.parseColor(CharkhoneSdkApp.getConfig("bg.color")));
                else
                    tellEdit.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.CH_SDK_bg_color));
            } catch (Exception e) {
            }
        }
        verifyEdit = (EditText) findViewById(R.id.verifyEditText);

        ((TextView) findViewById(R.id.dialogpal_version))
                .setText("v." + "4.1");

        // All colour overrides share one try block, so a value Color.parseColor rejects skips the
        // remaining overrides after it.
        try {
            if (CharkhoneSdkApp.getConfig("bg.color") != null)
                findViewById(R.id.root).setBackgroundColor(Color.parseColor(CharkhoneSdkApp.getConfig("bg.color")));
            if (CharkhoneSdkApp.getConfig("title.color") != null) {
                int color = Color.parseColor(CharkhoneSdkApp.getConfig("title.color"));
                ((TextView) findViewById(R.id.contentTitle)).setTextColor(color);
                ((TextView) findViewById(R.id.in_tell)).setTextColor(color);
                ((EditText) findViewById(R.id.tellEditText)).setTextColor(color);
                ((TextView) findViewById(R.id.in_code)).setTextColor(color);
                ((TextView) findViewById(R.id.in_enter_code)).setTextColor(color);
                ((EditText) findViewById(R.id.verifyEditText)).setTextColor(color);
                ((TextView) findViewById(R.id.verifyBuyTextView)).setTextColor(color);
            }
            if (CharkhoneSdkApp.getConfig("gray.text.color") != null) {
                int color = Color.parseColor(CharkhoneSdkApp.getConfig("gray.text.color"));
                ((TextView) findViewById(R.id.contentDesc)).setTextColor(color);
                ((TextView) findViewById(R.id.contentProducer)).setTextColor(color);
                ((EditText) findViewById(R.id.tellEditText)).setHintTextColor(color);
                ((EditText) findViewById(R.id.verifyEditText)).setHintTextColor(color);
            }
            if (CharkhoneSdkApp.getConfig("first.color") != null) {
                int color = Color.parseColor(CharkhoneSdkApp.getConfig("first.color"));
                ((TextView) findViewById(R.id.verifyTextView)).setTextColor(color);
                ((TextView) findViewById(R.id.contentAmount)).setTextColor(color);
            }
            // Applied after gray.text.color, so when both keys are set this one wins for the
            // description and producer lines.
            if (CharkhoneSdkApp.getConfig("text.color") != null) {
                int color = Color.parseColor(CharkhoneSdkApp.getConfig("text.color"));
                ((TextView) findViewById(R.id.contentDesc)).setTextColor(color);
                ((TextView) findViewById(R.id.contentProducer)).setTextColor(color);
                ((TextView) findViewById(R.id.contentType)).setTextColor(color);
            }
        } catch (Exception e) {

        }

        // The intro state keeps okListener inert until the first load moves the flow on.
        state = STATE_INTRO;
        updateView();

    }

    @Override
    protected void onResume() {
        super.onResume();

        watcher.register(this);

        // Each resume in the intro state starts a new load. Returning from the bank page or
        // settings in a later state only clears the error line.
        refreshState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        watcher.unregister(this);
    }

    /**
     * Drops the SMS receiver if still registered; the try absorbs the exception when it is not.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(smsReceiver);
        } catch (Throwable e) {
        }
        super.onDestroy();
    }

    /**
     * Continues the permission chain. A phone-state grant moves on to the SMS request, and an SMS
     * grant submits the number.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 15454: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The PermissionHelper state is rechecked as soon as phone state is granted,
                    // before the SMS permission is requested.
                    PermissionHelper.recheck();
                    requestSmsPermission();
                } else if (grantResults.length > 0) {
                    // An empty result array, as for a cancelled request, changes nothing. A denial
                    // with "don't ask again" sends the user to settings. Otherwise the request is
                    // repeated.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                        showPermissionDialog();

                    } else {
                        requestPhonePermission();
                    }
                }
                break;
            }

            // Result of the SMS request started in requestSmsPermission.
            case 64564: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    submitPhoneNumber();
                } else if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)) {
                        showPermissionDialog();

                    } else {
                        // A denial that may be asked again restarts the chain from the phone-state
                        // check, which leads back to the SMS request when phone state is granted.
                        requestPhonePermission();
                    }
                }
                break;
            }
        }
    }
}
