package net.melsafen.jhub.jstore.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import net.melsafen.amaroid.AnalyticsClient;
import net.melsafen.jhub.api.ApiClient;
import net.melsafen.jhub.inappsdk.R;
import net.melsafen.jhub.json.SonIPG;
import net.melsafen.jhub.json.SonSuccess;
import net.melsafen.jhub.util.AccountUtil;
import net.melsafen.jhub.util.DialogUtil;
import net.melsafen.jhub.util.SonResultTask;

/**
 * IPG payment page
 */
public class BuyBankWebActivity extends Activity implements PaymentCallback {

    private WebView webView;
    /**
     * Becomes -1 when the launching intent has no PARAM_FACTOR_ID, and is sent as is to getIpg and
     * as ResNum.
     */
    private Long factorId;
    private String cellNumber;
    /**
     * Held so an earlier run can be cancelled before a new one starts.
     */
    private SonResultTask<Void, Void, ? extends SonSuccess> paymentTask;
    private ConnectivityWatcher watcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The watcher takes this activity as its PaymentCallback, so reconnects lead to
        // startPayment.
        watcher = new ConnectivityWatcher(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ch_sdk_buy_credit_web);
        factorId = getIntent().getLongExtra("PARAM_FACTOR_ID", -1);
        cellNumber = getIntent().getStringExtra("PARAM_CELL_NUMBER");

        // The address bar stays hidden until an https page starts loading.
        findViewById(R.id.linUrl).setVisibility(View.INVISIBLE);

        webView = (WebView) findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);

        // Caching is turned off and the cache cleared, so gateway pages are fetched fresh each
        // time. Passwords are not saved.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSupportZoom(false);
        webView.clearCache(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setWebViewClient(new BankWebViewClient());

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            // Appends StoreClient/<package>/<versionCode> to the default agent. If the package
            // lookup fails, the default agent is kept.
            webView.getSettings().setUserAgentString(
                    webView.getSettings().getUserAgentString() + "StoreClient/"
                            + packageInfo.packageName + "/"
                            + packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }

        AnalyticsClient.getInstance().sendPageView(this, "IPG");
    }

    private final class BankWebViewClient extends WebViewClient {

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public final boolean shouldOverrideUrlLoading(WebView view,
                                                      WebResourceRequest request) {
            // The request overload is used on API 21 and later, and the string overload below on
            // older versions. Returning true stops the WebView from loading the return link, and
            // the activity finishes without setting a result.
            if (request.getUrl().toString().contains("storeclient://return")) {
                finish();
                return true;
            }
            return false;
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.contains("storeclient://return")) {
                finish();
                return true;
            }
            return false;
        }


        @Override
        public final void onPageFinished(WebView view, String url) {
            findViewById(R.id.progressOnscreen).setVisibility(View.GONE);
            // Set after any page finishes, which stops later resumes or reconnects from posting
            // the form again.
            pageLoaded = true;
            super.onPageFinished(view, url);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {

            // An empty.html page marks a completed payment. The rest of the method, including
            // super, is skipped.
            if (url.contains("/empty.html")) {
                setResult(RESULT_OK);
                finish();
                return;
            }

            try {
                URI toUrl = new URI(url);
                StringBuilder builder = new StringBuilder();
                String scheme = toUrl.getScheme();
                if (scheme.equals("https")) {
                    builder.append(
                            "<font color=\"#0b8043\">" + scheme
                                    + "://</font>").append(
                            "<font color=\"#000000\">" + toUrl.getHost()
                                    + "</font>").append(
                            "<font color=\"#9f9f9f\">" + toUrl.getPath()
                                    + "</font>");
                    ((TextView) findViewById(R.id.textUrl)).setText(Html
                            .fromHtml(builder.toString()));
                    findViewById(R.id.linUrl).setVisibility(View.VISIBLE);
                    findViewById(R.id.linUrl).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the bar shows the page certificate's text in a
                                    // dialog when one is available.
                                    if (webView.getCertificate() != null) {
                                        DialogUtil
                                                .showMessage(
                                                        BuyBankWebActivity.this,
                                                        webView.getCertificate()
                                                                .toString(),
                                                        null);
                                    }
                                }
                            });
                } else {
                    // Non-https pages hide the bar and drop its click handler.
                    findViewById(R.id.linUrl).setVisibility(View.INVISIBLE);
                    findViewById(R.id.linUrl).setOnClickListener(null);
                }

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // The progress bar shown here is hidden again in onPageFinished.
            findViewById(R.id.progressOnscreen).setVisibility(View.VISIBLE);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode,
                                          String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request,
                                          WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public final void onReceivedSslError(WebView view,
                                             final SslErrorHandler handler, SslError error) {

            // Default WebViewClient handling applies to SSL errors.
            super.onReceivedSslError(view, handler, error);
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the activity without setting a result.
        finish();
    }

    private boolean pageLoaded = false;

    @Override
    public void startPayment() {
        startPaymentTask();
    }

    private void startPaymentTask() {
        // A running task is cancelled before a new one starts, so at most one request is active.
        if (!pageLoaded) {

            if (paymentTask != null) {
                paymentTask.cancel(true);
            }

            paymentTask = new PaymentTask();
            paymentTask.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering on pause means reconnects trigger a payment only while the activity is in
        // the foreground.
        watcher.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        watcher.register(this);
        // Also runs on the first resume after onCreate, which is what starts the first payment.
        startPaymentTask();
    }

    final class PaymentTask extends SonResultTask {

        @Override
        protected final Object doInBackground(Object[] params) {
            // The auth token is read when the request is made.
            return ApiClient.getInstance().getIpg(factorId, AccountUtil.getAuthToken());
        }

        @Override
        protected final void onWarnings(List warnings) {
        }

        @Override
        protected final void onResult(SonSuccess restResult) {
            SonIPG ipg = (SonIPG) restResult;
            // Skips updating the views after the activity has begun finishing.
            if (!isFinishing()) {

                findViewById(R.id.progressOnscreen).setVisibility(View.GONE);

                // Locale.US keeps %d in ASCII digits. The return URL and cell number are
                // URL-encoded, while the merchant id and factorId are not. Example: amount 50000
                // and factorId 12 give Amount=50000&ResNum=12.
                String params = String
                        .format(Locale.US, "language=fa&TerminalId=%s&Amount=%d&ResNum=%s&RedirectURL=%s&CellNumber=%s",
                                ipg.getMerchantId(), ipg.getAmount(), factorId, URLEncoder.encode(ipg.getReturnUrl()), URLEncoder.encode(cellNumber));

                // Sends the parameters as a form-encoded POST body, converted to bytes with the
                // platform default charset.
                webView.postUrl(ipg.getGatewayUrl(), params.getBytes());
            }
        }

        @Override
        protected final void onError(SonSuccess restResult) {
            if (!isFinishing()) {

                // A dialog appears only for a non-empty error detail, and dismissing it finishes
                // the activity. Otherwise only the progress bar is hidden.
                if (restResult.getErrorDetail() != null && !restResult.getErrorDetail().isEmpty()) {
                    DialogUtil.showMessage(BuyBankWebActivity.this,
                            restResult.getErrorDetail(),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                }
                findViewById(R.id.progressOnscreen).setVisibility(View.GONE);
            }
        }

        @Override
        protected final void onPreExecute() {
            // Shown before the request and hidden in onResult or onError.
            findViewById(R.id.progressOnscreen).setVisibility(View.VISIBLE);
        }


    }
}
