/*
 * Shows one stored message and lets the user answer its survey and competition. onCreate reads the
 * row whose message_id matches the "messageId" extra and wraps it in a Message. It then renders
 * the body, image, link button and any question sections, reports the open with request code 1 and
 * marks the row read. Answers are collected from the radio groups built by addQuestionView and
 * sent as a JSON string, with code 4 for the survey and 5 for the competition. onStop cancels the
 * requests tagged with TAG.
 */
package com.welmenex.service.pull.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welmenex.account.BaseUtils;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.network.BaseNetworkTask;
import com.welmenex.irib.profile.ProfileUtils;
import com.welmenex.service.ApiRequest;
import com.welmenex.service.pull.LinkBroadcastReceiver;
import com.welmenex.service.pull.model.Choice;
import com.welmenex.service.pull.model.Competition;
import com.welmenex.service.pull.model.Message;
import com.welmenex.service.pull.model.Question;
import com.welmenex.service.pull.model.Survey;
import com.welmenex.service.pull.store.MessageRecord;
import com.welmenex.service.pull.store.MessagesDb;
import com.welmenex.utils.InstallationId;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BetterActivity implements View.OnClickListener, ApiRequest.ApiCallback {

    private int messageId;
    private Message message;

    /**
     * Builds one question block under parent. The RadioGroup's tag holds the question id, and each
     * RadioButton's view id is its choice id, so getCheckedRadioButtonId later returns the chosen
     * choice id directly, or -1 when nothing is picked. For choices 7 and 9 with the second
     * checked, the group reports 9.
     */
    private static void addQuestionView(ViewGroup parent, LayoutInflater layoutInflater, Question question) {
        ViewGroup questionRoot = (ViewGroup) layoutInflater.inflate(R.layout.message_question, null);
        // Inflating with a null root drops layout params, so the parent's are copied onto the
        // block and onto each button.
        questionRoot.setLayoutParams(parent.getLayoutParams());
        TextView questionTitle = (TextView) questionRoot.findViewById(R.id.question_title);
        questionTitle.setText(question.content);

        RadioGroup choicesRadioGroup = (RadioGroup) questionRoot.findViewById(R.id.question_choices);
        choicesRadioGroup.setTag(question.id);

        if (question.choices != null) {
            for (int i = 0; i < question.choices.size(); i++) {
                Choice choice = question.choices.get(i);
                RadioButton choiceRadioBtn = (RadioButton) layoutInflater.inflate(R.layout.message_question_choice, null);
                choiceRadioBtn.setLayoutParams(parent.getLayoutParams());
                choiceRadioBtn.setText(choice.text);
                choiceRadioBtn.setId(choice.id);
                choicesRadioGroup.addView(choiceRadioBtn);
            }
        }

        parent.addView(questionRoot);
    }

    private void submitCompetition(Competition competition) {
        // Competition answers need a login; otherwise the profile screen opens with the
        // competition reason and nothing is sent.
        if (!ProfileUtils.isLoggedIn(this)) {
            ProfileUtils.startProfileActivity(this, ProfileUtils.LoginReason.REASON_COMPETITION_SUBMIT, 0);
            return;
        }

        if (competition == null || competition.questions == null)
            return;

        ViewGroup rootView = (ViewGroup) findViewById(R.id.message_competition_questions);
        JSONObject resultJson = new JSONObject();

        try {
            resultJson.put("message_id", String.valueOf(message.id));
            resultJson.put("competition_id", String.valueOf(competition.id));
            JSONArray resultList = new JSONArray();

            // Every child of the container is taken as one question block from addQuestionView, in
            // display order.
            for (int i = 0; i < rootView.getChildCount(); i++) {
                View child = rootView.getChildAt(i);
                RadioGroup choicesRadioGroup = (RadioGroup) child.findViewById(R.id.question_choices);
                JSONObject resultListItem = new JSONObject();
                resultListItem.put("question_id", choicesRadioGroup.getTag());
                int checkedChoiceId = choicesRadioGroup.getCheckedRadioButtonId();
                // One unanswered question stops the whole submit with a warning, and nothing is
                // sent.
                if (checkedChoiceId < 0) {
                    BetterActivity.showToast(this, R.string.message_incomplete_answers_error, Toast.LENGTH_LONG, BetterActivity.ToastType.WARNING);
                    return;
                }

                resultListItem.put("choice_id", checkedChoiceId);
                resultList.put(resultListItem);
            }

            // Example payload:
            // {"message_id":"12","competition_id":"3","choices":[{"question_id":5,"choice_id":9}]};
            // the top-level ids are strings and the per-question ids are integers.
            resultJson.put("choices", resultList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new StringBuilder("competition result to submit: ").append(resultJson.toString());

        Map<String, String> params = new HashMap<>();
        params.put("installation_id", InstallationId.getInstallationId(this));
        // The JSON travels as text under the "string" parameter, and BaseUtils adds the auth
        // parameters.
        params.put("string", resultJson.toString());
        new ApiRequest(this, BaseUtils.addAuthParams(this, params), 5, this).fetch(TAG);
    }

    @Override
    public final boolean handleError(int requestCode) {
        // Codes 4 and 5 are this activity's survey and competition submits; only they get a
        // no-internet toast.
        if (requestCode == 4 | requestCode == 5)
            BetterActivity.showToast(this, R.string.toast_no_internet, Toast.LENGTH_LONG, BetterActivity.ToastType.ERROR);

        // Returning true for every code keeps ApiRequest's base connection-error handling from
        // running, including for the open report.
        return true;
    }

    @Override
    public final void onSuccess() {

    }

    @Override
    public final boolean onFailure() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // The link is handed to LinkBroadcastReceiver, which opens it and reports the link open
        // for this message id.
        if (view.getId() == R.id.message_link_btn) {
            Message msg = message;

            Intent intent = new Intent();
            intent.setClass(this, LinkBroadcastReceiver.class);
            // Setting the package makes the broadcast explicit to this app, and the flag includes
            // stopped packages among its targets.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setPackage(getPackageName());
            intent.setData(Uri.parse(msg.link));
            intent.putExtra("messageId", msg.id);
            sendBroadcast(intent);

            return;
        } else if (view.getId() == R.id.message_competition_submit) {
            submitCompetition(message.competition);
            return;
        } else if (view.getId() != R.id.message_survey_submit)
            return;

        // Unlike the competition, the survey submit has no login check before it.
        Survey survey = message.survey;
        if (survey == null)
            return;

        ViewGroup rootView = (ViewGroup) findViewById(R.id.message_survey_questions);
        JSONObject resultJson = new JSONObject();

        try {
            resultJson.put("message_id", String.valueOf(message.id));
            resultJson.put("survey_id", String.valueOf(survey.id));
            // The survey is a single question, added in onCreate as the container's only child.
            RadioGroup choicesRadioGroup = (RadioGroup) rootView.getChildAt(0)
                    .findViewById(R.id.question_choices);

            int checkedChoiceId = choicesRadioGroup.getCheckedRadioButtonId();
            if (checkedChoiceId < 0) {
                BetterActivity.showToast(this, R.string.message_incomplete_answers_error, Toast.LENGTH_LONG, BetterActivity.ToastType.WARNING);
                return;
            }

            resultJson.put("choice_id", checkedChoiceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new StringBuilder("survey result to submit: ").append(resultJson.toString());

        Map<String, String> params = new HashMap<>();
        params.put("installation_id", InstallationId.getInstallationId(this));
        params.put("string", resultJson.toString());
        new ApiRequest(this, BaseUtils.addAuthParams(this, params), 4, this).fetch(TAG);
    }

    @Override
    protected void onCreate(Bundle instanceBundle) {
        super.onCreate(instanceBundle);
        setContentView(R.layout.activity_message);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without the extra, messageId keeps its default of 0.
            messageId = bundle.getInt("messageId");
        }

        MessagesDb db = MessagesDb.getInstance(this);
        // The handle is stored on the shared singleton so that closeDatabase can close it on every
        // exit path below.
        db.db = db.getWritableDatabase();
        Cursor c = db.db.query("messages", null, "message_id=?",
                new String[]{String.valueOf(messageId)}, null, null, null, null);

        if (c != null)
            c.moveToFirst();

        MessageRecord messageRecord = null;

        // Reads use the column positions from the CREATE TABLE in MessagesDb, skipping position 0,
        // the _id.
        if (c != null && c.getCount() > 0) {
            int id = c.getInt(1);
            String title = c.getString(2);
            String body = c.getString(7);
            String link = c.getString(6);
            String image = c.getString(5);
            String thumb = c.getString(4);
            String headline = c.getString(3);
            String surveyJson = c.getString(8);
            String competitionJson = c.getString(9);
            long receiveTime = c.getInt(10);
            boolean isRead = (c.getInt(11) == 1);

            messageRecord = new MessageRecord(id, title, body, link, image, thumb, headline, surveyJson, competitionJson, receiveTime, isRead);
        }
        if (c != null)
            c.close();

        // No stored row for this id (or no id at all): there is no message to show.
        if (messageRecord == null) {
            // Closing the database before finishing keeps the early exit from leaving the shared
            // handle open.
            db.closeDatabase();
            finish();
            return;
        }

        // Building the Message parses the stored survey and competition JSON; either stays null
        // when its JSON is invalid.
        message = new Message(messageRecord);

        try {
            setTitle(message.title);
            TextView bodyTv = (TextView) findViewById(R.id.message_body);
            // The body is treated as HTML, and LinkMovementMethod makes its links tappable.
            bodyTv.setText(Html.fromHtml(message.body));
            bodyTv.setMovementMethod(LinkMovementMethod.getInstance());
            Glide.with(this).load(message.image).into((ImageView) findViewById(R.id.message_full_image));
            findViewById(R.id.message_link_btn).setOnClickListener(this);

            LayoutInflater layoutInflater = getLayoutInflater();

            Competition competition = message.competition;
            List<Question> competitionQuestions = null;

            if (competition != null)
                competitionQuestions = competition.questions;

            // The competition section is shown only when the competition parsed with a questions
            // array; its title and content go through setTextOrHide.
            if (competitionQuestions != null) {
                AppUtils.setTextOrHide((TextView) findViewById(R.id.message_competition_title), competition.title);
                AppUtils.setTextOrHide((TextView) findViewById(R.id.message_competition_content), competition.content);
                ViewGroup competitionLayout = (ViewGroup) findViewById(R.id.message_competition_questions);

                for (int i = 0; i < competitionQuestions.size(); i++) {
                    addQuestionView(competitionLayout, layoutInflater, competitionQuestions.get(i));
                }

                ((Button) findViewById(R.id.message_competition_submit)).setOnClickListener(this);
                ((View) competitionLayout.getParent()).setVisibility(View.VISIBLE);
            }

            Survey survey = message.survey;

            if (survey != null) {
                AppUtils.setTextOrHide((TextView) findViewById(R.id.message_survey_title), survey.title);
                ViewGroup surveyLayout = (ViewGroup) findViewById(R.id.message_survey_questions);
                // The survey object itself is the single question rendered.
                addQuestionView(surveyLayout, layoutInflater, survey);

                ((Button) findViewById(R.id.message_survey_submit)).setOnClickListener(this);
                ((View) surveyLayout.getParent()).setVisibility(View.VISIBLE);
            }

            Map<String, String> params = new HashMap<>();
            params.put("installation_id", InstallationId.getInstallationId(this));
            params.put("message_id", String.valueOf(messageId));

            // Code 1 reports that the message was opened; the byte argument selects the
            // constructor that passes false to the base task.
            new ApiRequest(this, params, 1, this, (byte) 0).fetch(TAG);

            ContentValues values = new ContentValues();
            values.put("message_read", 1);

            // Marks the row read, which MessagesAdapter shows by dimming it.
            db.db.update("messages", values, "message_id=" + messageId, null);
        } catch (Exception e) {
            // An exception in any step above skips the steps after it, such as the open report or
            // the read mark, while finally still closes the database.
            e.printStackTrace();
        } finally {
            db.closeDatabase();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels in-flight requests this activity started with TAG: the open report and both
        // submits.
        BaseNetworkTask.cancelRequests(this, TAG);
    }
}
