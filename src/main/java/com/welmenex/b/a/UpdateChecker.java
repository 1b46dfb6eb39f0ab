/*
 * Serves as the ApiTask callback for the update check. A successful reply is compared with the
 * installed versionCode and becomes a listener call and, when silent is cleared, a dialog. Callers
 * set listener and silent on the public fields before the reply arrives; silent starts true, so by
 * default no dialog is shown.
 */
package com.welmenex.b.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welmenex.b.ApiTask;
import com.welmenex.services.R;
import com.welmenex.utils.MarketUtils;

import org.json.JSONObject;

/**
 * Compares the server's latest version ("version_code") with this app's; when newer, tells the
 * listener and, unless silent, offers the market page.
 */
public final class UpdateChecker implements ApiTask.Callback {
    public Context context;
    public String appKey;
    public int versionCode;
    public UpdateListener listener;
    public boolean silent = true;

    public UpdateChecker(Context context, String appKey, int versionCode) {
        this.context = context;
        this.appKey = appKey;
        this.versionCode = versionCode;
    }

    @Override
    public void onSuccess(int code, JSONObject response) {
        int latest = response.optInt("version_code");
        // Equal versions count as no update: with versionCode 804, a reply of 804 goes to
        // onFailure and 805 to onUpdateAvailable. A missing version_code reads as 0 and lands here
        // for any non-negative versionCode.
        if (latest <= versionCode) {
            onFailure(code);
            return;
        }
        if (listener != null)
            listener.onUpdateAvailable(latest);
        // The dialog needs a live Activity window; with an application context or a finishing
        // Activity, only the listener is told.
        if (!silent && context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.sdk_update_title)
                    .setMessage(R.string.sdk_update_message)
                    .setPositiveButton(R.string.sdk_update_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MarketUtils.openPlayStore(context);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    @Override
    public void onFailure(int code) {
        if (listener != null)
            listener.onNoUpdate();
    }
}
