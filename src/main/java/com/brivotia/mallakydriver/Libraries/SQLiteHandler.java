/*
 * Keeps the logged-in driver's uid and mobile in a one-table SQLite database that SQLiteOpenHelper
 * creates on first open. SQLiteOpenHelper drops and rebuilds that table when DATABASE_VERSION
 * rises. getUserDetails reads a row back as a map.
 */
package com.brivotia.mallakydriver.Libraries;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Holds the logged-in driver in a local database.
 */
public class SQLiteHandler extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops every
     * stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "mallaky_driver";
    public static final String TABLE_USER = "user";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This class never inserts rows; Host.logIn in the tests writes uid and mobile straight
        // into this table, and SQLite fills id.
        db.execSQL("CREATE TABLE " + TABLE_USER + "(id INTEGER PRIMARY KEY, uid TEXT, mobile TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    // The driver's "uid" and "mobile"; empty when nobody is stored
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // With no ORDER BY or LIMIT, only the first row the query returns is read when several are
        // stored.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT uid, mobile FROM " + TABLE_USER, null);
        if (cursor.moveToFirst()) {
            user.put("uid", cursor.getString(0));
            user.put("mobile", cursor.getString(1));
        }
        cursor.close();
        return user;
    }
}
