/*
 * Provides the single messages database helper and defines its one table. getInstance creates the
 * helper lazily from the application context, so it does not hold an activity. MessageActivity
 * reads rows by column position, so the column order here must stay in step with it.
 */
package com.welmenex.service.pull.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class MessagesDb extends MessagesDbHelper {

    private static MessagesDb INSTANCE = null;

    private MessagesDb(Context context) {
        super(context);
    }

    public static MessagesDb getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new MessagesDb(context.getApplicationContext());

        return INSTANCE;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Column positions: 1 message_id, 2 title, 3 headline, 4 thumb, 5 image, 6 link, 7 body, 8
        // survey, 9 competition, 10 receive_time, 11 message_read.
        db.execSQL("CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER, title TEXT, headline TEXT, thumb TEXT, image TEXT, link TEXT, body TEXT, survey TEXT, competition TEXT, receive_time INTEGER, message_read INTEGER );");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored message before the table is recreated.
        db.execSQL("DROP TABLE IF EXISTS messages");
        db.execSQL("CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER, title TEXT, headline TEXT, thumb TEXT, image TEXT, link TEXT, body TEXT, survey TEXT, competition TEXT, receive_time INTEGER, message_read INTEGER );");
    }

}
