/*
 * Robolectric tests of MessageActivity for a message that carries a survey and a competition. Each
 * message is first delivered through the PushMessageReceiver broadcast and then opened by
 * messageId. Answers are picked by clicking views whose ids are the choice ids. The submitted JSON
 * is read back from the /test/kept endpoint under a result/ key.
 */
package com.welmenex.service.pull.ui;

import static com.welmenex.irib.TestSupport.await;
import static com.welmenex.irib.TestSupport.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welmenex.irib.R;
import com.welmenex.irib.profile.ProfileActivity;
import com.welmenex.service.pull.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    /**
     * Prefix for reading back what was sent. The rest of the key is the kind, the message id and a
     * final number, separated by encoded spaces. That number is 0 in the survey test and 1001
     * after the competition test stores user id 1001.
     */
    private static final String KEPT = "http://service.example/test/kept?key=result/";

    /**
     * Sends a message with the given id, one survey (id 3) and a competition (id 5) with questions
     * 51 and 52, then opens it. The choices template is formatted with the same number twice, so
     * %d1 and %d2 give ids 31 and 32 for the survey and 511, 512, 521 and 522 for the questions.
     */
    private static Activity open(int id) {
        standin.StandIn.launch();
        Context app = RuntimeEnvironment.getApplication();
        String choices = "\"choices\":[{\"id\":%d1,\"text\":\"a\"},{\"id\":%d2,\"text\":\"b\"}]";
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName()).putExtra("json", "{\"message_id\":" + id
                + ",\"title\":\"Quiz\",\"body\":\"Hi\",\"survey\":{\"id\":3,\"title\":\"Pick\"," + String.format(choices, 3, 3) + "},"
                + "\"competition\":{\"id\":5,\"questions\":[{\"id\":51," + String.format(choices, 51, 51) + "},{\"id\":52,"
                + String.format(choices, 52, 52) + "}]}}"));
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("messageId", id)).setup().get();
    }

    @Test
    public void aMessageWithNoStoredRowOrNoIdClosesItsScreen() {
        // Both an id with no stored message and an intent with no id at all must leave the
        // activity finishing right after setup.
        assertTrue(Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("messageId", 404)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(MessageActivity.class).setup().get().isFinishing());
    }

    @Test
    public void surveyAnswerIsSentAsBuilt() {
        Activity message = open(61);
        // 32 is the survey's second choice: the template writes 3 followed by 2, and the view id
        // equals the choice id.
        message.findViewById(32).performClick();
        message.findViewById(R.id.message_survey_submit).performClick();
        assertTrue(await(() -> get(KEPT + "survey%2061%200") != null));
        // message_id and survey_id are sent as strings while choice_id is a number; the assertion
        // pins that exact shape and key order.
        assertEquals("{\"message_id\":\"61\",\"survey_id\":\"3\",\"choice_id\":32}", get(KEPT + "survey%2061%200"));
    }

    @Test
    public void competitionNeedsLoginAndEveryAnswerThenIsSentAsBuilt() {
        Activity message = open(62);
        // With no token in the user preferences, submitting opens ProfileActivity with the
        // competition login reason instead of sending.
        message.findViewById(R.id.message_competition_submit).performClick();
        Intent login = shadowOf(message).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(R.string.profile_login_reason_competition_submit, login.getIntExtra("loginReasonResId", 0));

        // apply() updates the in-memory preferences at once, so the very next click already sees
        // the token and the id 1001.
        message.getSharedPreferences("user", 0).edit().putString("_token", "registered-token-1").putString("id", "1001").putInt("level", 10).apply();
        message.findViewById(512).performClick();
        message.findViewById(R.id.message_competition_submit).performClick();
        // Only question 51 has an answer so far, so the submit is refused with the
        // incomplete-answers toast.
        assertEquals(message.getString(R.string.message_incomplete_answers_error), ShadowToast.getTextOfLatestToast());

        message.findViewById(521).performClick();
        message.findViewById(R.id.message_competition_submit).performClick();
        assertTrue(await(() -> get(KEPT + "competition%2062%201001") != null));
        assertEquals("{\"message_id\":\"62\",\"competition_id\":\"5\",\"choices\":[{\"question_id\":51,\"choice_id\":512},"
                + "{\"question_id\":52,\"choice_id\":521}]}", get(KEPT + "competition%2062%201001"));
        // Nothing may be kept under the 0 suffix, so the send carried the stored id 1001.
        assertNull(get(KEPT + "competition%2062%200"));
    }
}
