/*
 * Fragment that shows one URL, taken from the "url" argument, in a WebView, and replaces a failed
 * load with an error message and a retry button. onCreate reads the URL, and onCreateView wires
 * the views and the inner WebClient and then starts the first load through loadPage; the retry
 * button calls loadPage again. WebClient keeps links to the listed hosts inside the view, hands
 * other links to outside apps, drives the progress bar and reports each started page to the
 * listener found on the attached context. Its loadFinished and redirecting flags carry state
 * between callbacks, so the progress bar stays visible through a redirect chain.
 */
package com.welmenex.irib.web;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmenex.irib.R;

import ir.yrajabi.BaseFragment;

public final class WebFragment extends BaseFragment implements View.OnClickListener {
  /**
   * Stays null when the attached context does not implement UrlChangeListener, and every use
   * checks for that.
   */
  UrlChangeListener listener;
  private TextView errorView;
  private boolean clearCacheOnLoad;
  private ProgressBar progressBar;
  private Button retryButton;
  /**
   * Null when there are no arguments or no "url" key; loadPage then loads nothing but still hides
   * the error views.
   */
  private String url;
  private WebView webView;

  private void loadPage() {
    // Hiding the error views first clears an earlier failure before a retry.
    errorView.setVisibility(View.GONE);
    retryButton.setVisibility(View.GONE);
    if (url != null) {
      if (clearCacheOnLoad) {
        // Passing true clears the disk cache as well as the memory cache.
        webView.clearCache(true);
      }
      webView.loadUrl(url);
    }
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The ClassCastException is ignored, so any context can host the fragment and listener is
      // simply left unset.
      listener = (UrlChangeListener) context;
    } catch (ClassCastException e) {
      // ignore.
    }
  }

  @Override
  public final void onClick(View view) {
    // The retry button is the only view given this listener, so every click here is a retry.
    loadPage();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments != null) {
      url = arguments.getString("url");
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_base_web, container, false);
    webView = (WebView) view.findViewById(R.id.webView);
    progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
    errorView = (TextView) view.findViewById(R.id.web_error_message);
    retryButton = (Button) view.findViewById(R.id.web_retry_btn);
    retryButton.setOnClickListener(this);
    // The client is set before loadPage below, so the first load already reports progress and
    // errors through it.
    webView.setWebViewClient(new WebClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setDisplayZoomControls(false);
    loadPage();
    return view;
  }

  public final class WebClient extends WebViewClient {
    final int timeoutMs = 20000;
    /**
     * Starts true, and onPageStarted sets it false; handleUrl treats an override that arrives
     * while it is false as a redirect.
     */
    boolean loadFinished = true;
    boolean redirecting = false;

    public WebClient() {
    }

    private void showError(WebView view, int errorCode) {
      // Loading the bundled asset page also fires onPageStarted, so the progress bar briefly shows
      // again and the address bar shows the asset's file URL.
      view.loadUrl("file:///android_asset/errorpage.html");
      progressBar.setVisibility(View.GONE);
      errorView.setVisibility(View.VISIBLE);
      retryButton.setVisibility(View.VISIBLE);
      // Timeouts get their own message, host lookup and connect failures share one, and any other
      // code gets the general message.
      switch (errorCode) {
        case WebViewClient.ERROR_TIMEOUT:
          errorView.setText(R.string.web_timeout_error);
          break;
        case WebViewClient.ERROR_HOST_LOOKUP:
        case WebViewClient.ERROR_CONNECT:
          errorView.setText(R.string.web_connection_error);
          break;
        default:
          errorView.setText(R.string.web_general_error);
          break;
      }
    }

    /**
     * Only http(s) URLs on the listed domains or their subdomains load in this view; everything
     * else is handed to another app via ACTION_VIEW, if one is installed. Always returns true so
     * the WebView never loads the URL itself.
     */
    private boolean handleUrl(WebView view, Uri url) {
      String host = url.getHost();
      if (url.getScheme().startsWith("http") && (isHostOf(host, "media-portal.example") ||
          isHostOf(host, "shaparak.ir"))) {
        // An override during an unfinished load is counted as a redirect, so onPageFinished for
        // the intermediate page leaves the progress bar showing.
        if (!loadFinished) {
          redirecting = true;
        }
        loadFinished = false;
        view.loadUrl(url.toString());
        return true;
      }
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(url);
      try {
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
        // No installed app opens this link; the current page stays.
      }
      return true;
    }

    private boolean isHostOf(String host, String domain) {
      return host != null && (host.equals(domain) || host.endsWith("." + domain));
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Trace of a redirect: handleUrl during a load sets redirecting, so the first onPageFinished
      // leaves loadFinished false and only clears redirecting; the next onPageFinished sets
      // loadFinished and hides the bar.
      if (!redirecting) {
        loadFinished = true;
      }

      if (loadFinished && !redirecting) {
        progressBar.setVisibility(View.GONE);
      } else {
        redirecting = false;
      }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // Marking the load unfinished here lets handleUrl recognise any override during this load as
      // a redirect.
      loadFinished = false;
      progressBar.setVisibility(View.VISIBLE);
      if (listener != null) {
        listener.onUrlChanged(url);
      }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
                                      String failingUrl) {
      showError(view, errorCode);
    }

    /**
     * API 23 delivers errors through this overload, for subresources too; only an error of the
     * main page leads to the same error display as the other overload.
     */
    @TargetApi(23)
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request,
                                      WebResourceError error) {
      if (request.isForMainFrame()) {
        showError(view, error.getErrorCode());
      }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Calling the parent keeps WebViewClient's default handling, which cancels the request when
      // a certificate error occurs.
      super.onReceivedSslError(view, handler, error);
    }

    @TargetApi(24)
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // API 24 and above deliver overrides here, earlier versions use the String overload below,
      // and both end in handleUrl.
      return handleUrl(view, request.getUrl());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      return handleUrl(view, Uri.parse(url));
    }
  }
}
