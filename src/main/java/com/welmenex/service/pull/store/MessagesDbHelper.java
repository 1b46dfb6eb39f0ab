/*
 * Opens the "MESSAGES" database at version 1 and keeps the last opened handle in db, which every
 * user of the singleton shares and closeDatabase closes.
 */
package com.welmenex.service.pull.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class MessagesDbHelper extends SQLiteOpenHelper {

    public SQLiteDatabase db;

    public MessagesDbHelper(Context context) {
        super(context, "MESSAGES", null, 1);
    }

    public final void closeDatabase() {
        if (db != null)
            db.close();
    }

}
