/*
 * Opens a message's link in a viewer activity and, when the broadcast carries extras, reports the
 * open to the server with request code 2. goAsync keeps the broadcast alive across the request.
 * Each ApiCallback method finishes the pending result, so the receiver is released once the reply
 * or error arrives.
 */
package com.welmenex.service.pull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welmenex.service.ApiRequest;
import com.welmenex.utils.InstallationId;

import java.util.HashMap;
import java.util.Map;

public class LinkBroadcastReceiver extends BroadcastReceiver implements ApiRequest.ApiCallback {

    private BroadcastReceiver.PendingResult pendingResult;

    @Override
    public final boolean handleError(int requestCode) {
        // Returning false lets ApiRequest run its base connection-error handling after the
        // broadcast is finished.
        pendingResult.finish();
        return false;
    }

    @Override
    public final void onSuccess() {
        pendingResult.finish();
    }

    @Override
    public final boolean onFailure() {
        pendingResult.finish();
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent viewLinkIntent = new Intent(Intent.ACTION_VIEW);
        viewLinkIntent.setData(intent.getData());
        // A receiver's context is not an activity, so starting one needs a new task.
        viewLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Failures such as no app handling the link are printed, and the report below still
            // goes out.
            context.startActivity(viewLinkIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        pendingResult = goAsync();
        // getInt yields 0 when the extra is missing.
        int messageId = extras.getInt("messageId");
        Map<String, String> params = new HashMap<>();
        params.put("installation_id", InstallationId.getInstallationId(context));
        params.put("message_id", String.valueOf(messageId));

        // The application context outlives this onReceive call, and the request does too.
        new ApiRequest(context.getApplicationContext(), params, 2, this, (byte) 0).fetch("LinkBroadcastReceiver");
    }

}
