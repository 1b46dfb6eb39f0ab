/*
 * End-to-end test of a push message. A broadcast carrying JSON is delivered to the receiver, and
 * the stored message appears as a row in MessagesDbActivity's list. Clicking the row opens
 * MessageActivity and sends an open report, and on returning the row is drawn as read. The steps
 * must run in this order because each one reads what the previous one stored.
 */
package com.welmenex.service.pull;

import static com.welmenex.irib.TestSupport.await;
import static com.welmenex.irib.TestSupport.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welmenex.irib.R;
import com.welmenex.service.pull.ui.MessageActivity;
import com.welmenex.service.pull.ui.MessagesDbActivity;
import com.welmenex.utils.InstallationId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
    @Test
    public void broadcastStoresMessageThatListShowsAndOpeningMarksReadAndReports() throws Exception {
        standin.StandIn.launch();
        com.welmenex.irib.TestSupport.freshQueue();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("json", "{\"message_id\":41,\"title\":\"News\",\"headline\":\"It's out\",\"body\":\"Hi\"}"));
        // sendBroadcast only queues delivery on the main looper; idling the looper runs the
        // receiver before the list activity is built.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<MessagesDbActivity> list = Robolectric.buildActivity(MessagesDbActivity.class).setup();
        RecyclerView rows = list.get().findViewById(R.id.base_list);
        // The list fills asynchronously, so the test polls until at least one row is bound.
        await(() -> rows.getChildCount() > 0);
        assertEquals("News", ((TextView) rows.getChildAt(0).findViewById(R.id.message_title)).getText().toString());
        assertEquals("Today", ((TextView) rows.getChildAt(0).findViewById(R.id.message_time)).getText().toString());
        // Alpha 1 is the unread look; the same row is expected at 0.75 once the message has been
        // opened.
        assertEquals(1f, rows.getChildAt(0).getAlpha(), 0);

        rows.getChildAt(0).performClick();
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        Activity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        assertEquals("News", message.getTitle().toString());
        String id = InstallationId.getInstallationId(app);
        // The report is read back from /test/kept under the key message/message-open 41 (%20 is an
        // encoded space). Its kept value must equal this device's installation id.
        assertTrue(await(() -> id.equals(get("http://service.example/test/kept?key=message/message-open%2041"))));

        // Stopping and restarting the list makes it rebind its rows, and the test waits until the
        // opened row shows dimmed.
        list.stop().start();
        await(() -> rows.getChildCount() > 0 && rows.getChildAt(0).getAlpha() < 1f);
        assertEquals(0.75f, rows.getChildAt(0).getAlpha(), 0);
    }
}
