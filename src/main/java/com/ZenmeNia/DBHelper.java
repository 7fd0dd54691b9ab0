package com.ZenmeNia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local database of diaper events. DeviceMrg reads SetHistory by column index, so the column
 * order is macAddress (0), action (1), time (2, milliseconds).
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "diaper.db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS SetHistory(macAddress TEXT, action INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
