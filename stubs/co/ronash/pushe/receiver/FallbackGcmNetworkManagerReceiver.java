/* Replacement for the push SDK's alarm receiver: each alarm makes the fallback task manager check its tasks. */
package co.ronash.pushe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.task.scheduler.fallback.FallbackTaskManager;

public class FallbackGcmNetworkManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FallbackTaskManager.getInstance(context.getApplicationContext()).checkTasks();
    }
}
