/*
 * Turns a push message broadcast into one row of the local messages table, copying the message id
 * and eight text fields from the JSON extra.
 */
package com.welmenex.service.pull;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.welmenex.service.pull.store.MessagesDb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messages store's one writer: a push message broadcast carries the message's JSON in "json",
 * which is inserted with its receive time, unread.
 */
public class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.welmenex.service.pull.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("json"));
            ContentValues values = new ContentValues();
            // A missing or non-numeric message_id throws JSONException, so nothing is inserted and
            // the error is only printed.
            values.put("message_id", json.getInt("message_id"));
            for (String field : new String[]{"title", "headline", "thumb", "image", "link", "body", "survey", "competition"})
                values.put(field, json.optString(field));
            values.put("receive_time", System.currentTimeMillis());
            values.put("message_read", 0);
            MessagesDb db = MessagesDb.getInstance(context);
            // The database is opened for writing on the shared instance, used for this one insert
            // and then closed.
            db.db = db.getWritableDatabase();
            db.db.insert("messages", null, values);
            db.closeDatabase();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
