/*
 * Shared base for API request tasks that keeps a weak reference to the context, the parameter map,
 * the request type and the progress UI. Subclasses call startLoading before sending and
 * stopLoading when a response or error arrives. They route failures through onRequestFailed and
 * onConnectionError, whose toasts suppressMessages turns off. Static helpers clear the cache of
 * the ApiClient queue or cancel its requests by tag.
 */
package com.welmenex.irib.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.welmenex.irib.R;

import ir.yrajabi.BetterActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class BaseNetworkTask {

    public int requestType;
    private boolean showProgress;
    private ProgressDialog progressDialog;
    private WeakReference<View> progressView;
    public WeakReference<Context> contextRef;
    public Map<String, String> params;
    protected boolean suppressMessages = false;

    public BaseNetworkTask(Context context, Map<String, String> params) {
        // Chains to the view constructor with a null view, so progressView holds an empty
        // reference and no dialog is shown; suppressMessages is set after the chain finishes.
        this(context, params, 7, null);
        suppressMessages = true;
    }

    public BaseNetworkTask(Context context, Map<String, String> params, int requestType,
                           View progressView) {
        this(context, params, requestType, false);
        this.progressView = new WeakReference<>(progressView);
    }

    public BaseNetworkTask(Context context, Map<String, String> params, int requestType,
                           boolean showProgress) {
        this.contextRef = new WeakReference<>(context);
        this.params = params;
        this.requestType = requestType;
        this.showProgress = showProgress;
    }

    public static void clearCache(Context context) {
        // ApiClient builds its queue on construction, so createQueue(true) here returns that same
        // queue.
        ApiClient.getInstance(context).createQueue(true).getCache().clear();
    }

    public static void cancelRequests(Context context, final String tag) {
        RequestQueue queue = ApiClient.getInstance(context).createQueue(true);
        if (queue == null)
            return;
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        queue.cancelAll(
                new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        // Matches only requests whose tag is a String equal to tag.
                        Object currentTag = request.getTag();
                        return (currentTag instanceof String && currentTag.equals(tag));
                    }
                });
    }

    /**
     * Default dialog text, which subclasses override.
     */
    public String getProgressMessage() {
        return "message";
    }

    protected void onRequestFailed() {
        if (!suppressMessages)
            BetterActivity.showToast(contextRef.get(), R.string.network_null_response,
                    Toast.LENGTH_LONG, BetterActivity.ToastStyle.ROUNDED);
    }

    protected void onConnectionError() {
        if (!suppressMessages)
            BetterActivity.showToast(contextRef.get(), R.string.toast_no_internet, Toast.LENGTH_SHORT,
                    BetterActivity.ToastStyle.ROUNDED);
    }

    public final void startLoading() {
        if (showProgress) {
            progressDialog = new ProgressDialog(contextRef.get(), R.style.ProgressDialogTheme);
            progressDialog.setMessage(getProgressMessage());
            progressDialog.setIndeterminate(true);
            // The dialog can't be cancelled by the user, so only stopLoading removes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // progressView may be set yet empty, or its view collected, so get() is checked first.
        if (progressView != null && progressView.get() != null)
            progressView.get().setVisibility(View.VISIBLE);
    }

    public final void stopLoading() {
        if (showProgress) {
            // progressDialog is null if startLoading never ran; that NullPointerException, like
            // any other exception from dismiss, is printed and ignored.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (progressView != null && progressView.get() != null)
            progressView.get().setVisibility(View.GONE);
    }

}
