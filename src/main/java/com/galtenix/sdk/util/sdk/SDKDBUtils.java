/*
 * Keeps the device's saved accounts in one SQLite table, opened lazily through a single helper on
 * the application context. Each row holds a unique user_name, the password and a login_order
 * number, and the list query sorts by login_order descending so the highest number comes first.
 * saveUserData gives a new account, or an existing one when toTop is set, the current maximum plus
 * one, which moves it to the front. getUserData looks up one name, and deleteUserData removes a
 * row by id.
 */
package com.galtenix.sdk.util.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtenix.sdk.bean.sdk.SDKUserDO;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts stored on this device, newest first.
 */
public class SDKDBUtils {

    private static final String TABLE = "user";

    private static SDKDBUtils sInstance;

    /**
     * Created on the first getDatabase call and kept for the life of the singleton.
     */
    private SQLiteOpenHelper mHelper;

    public static synchronized SDKDBUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SDKDBUtils();
        }
        return sInstance;
    }

    /**
     * Synchronized so two threads cannot build two helpers; the context is used only on the first
     * call.
     */
    private synchronized SQLiteDatabase getDatabase(Context context) {
        if (mHelper == null) {
            mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "galtenix_sdk.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // user_name is UNIQUE, so saveUserData updates an existing name instead of
                    // inserting it a second time.
                    db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " user_name TEXT NOT NULL UNIQUE, password TEXT, login_order INTEGER NOT NULL)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * @return the stored accounts, the most recent first; never null
     */
    public List<SDKUserDO> getUserDataList(Context context) {
        List<SDKUserDO> list = new ArrayList<>();
        // try-with-resources closes the cursor; an empty table gives an empty list.
        try (Cursor cursor = getDatabase(context).query(TABLE, new String[]{"id", "user_name", "password"},
                null, null, null, null, "login_order DESC")) {
            while (cursor.moveToNext()) {
                list.add(new SDKUserDO(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return list;
    }

    /**
     * @return the stored account of that name, or null
     */
    public SDKUserDO getUserData(Context context, String userName) {
        try (Cursor cursor = getDatabase(context).query(TABLE, new String[]{"id", "user_name", "password"},
                "user_name = ?", new String[]{userName}, null, null, null)) {
            // Because user_name is UNIQUE, at most one row can match.
            return cursor.moveToFirst() ? new SDKUserDO(cursor.getInt(0), cursor.getString(1), cursor.getString(2)) : null;
        }
    }

    public void saveUserData(Context context, String userName, String password) {
        // Without toTop, an existing account keeps its place and only its password changes.
        saveUserData(context, userName, password, false);
    }

    /**
     * Stores the password of the account; a new account, or an old one with toTop, becomes the
     * most recent.
     */
    public void saveUserData(Context context, String userName, String password, boolean toTop) {
        SQLiteDatabase db = getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("password", password);
        // getUserData runs its own query on the same database before the write.
        boolean exists = getUserData(context, userName) != null;
        if (!exists || toTop) {
            long top;
            // IFNULL gives 0 on an empty table, so the first account gets 1; with orders 1, 2 and
            // 3 stored, the next one gets 4.
            try (Cursor cursor = db.rawQuery("SELECT IFNULL(MAX(login_order), 0) FROM " + TABLE, null)) {
                cursor.moveToFirst();
                top = cursor.getLong(0);
            }
            values.put("login_order", top + 1);
        }
        if (exists) {
            // Without toTop the values hold only the password, so login_order stays as it was.
            db.update(TABLE, values, "user_name = ?", new String[]{userName});
        } else {
            values.put("user_name", userName);
            db.insert(TABLE, null, values);
        }
    }

    public void deleteUserData(Context context, int id) {
        // Deletes by row id, not by name; the id is the first column read into SDKUserDO.
        getDatabase(context).delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }
}
