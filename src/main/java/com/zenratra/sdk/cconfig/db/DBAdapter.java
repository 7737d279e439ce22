package com.zenratra.sdk.cconfig.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenratra.sdk.cconfig.entry.SqlitTableKey;

/**
 * The config table __cc: __ts (update time), __c (content), __a ("1" active, "0" fetched and waiting).
 * An adapter per use: it opens the database and closes it when done.
 */
public class DBAdapter {
    private static final String TABLE = "__cc";
    private final SQLiteOpenHelper helper;
    public SQLiteDatabase database;

    private DBAdapter(Context context) {
        helper = new SQLiteOpenHelper(context, "cconfig.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, __ts TEXT, __c TEXT, __a TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static DBAdapter getInstance(Context context) {
        return new DBAdapter(context);
    }

    public SQLiteDatabase getWritableDatabase() {
        database = helper.getWritableDatabase();
        return database;
    }

    public void close() {
        helper.close();
        database = null;
    }

    /** The active config row; an empty row when none is active. */
    public SqlitTableKey getTableKeyInSqlite() {
        SqlitTableKey key = new SqlitTableKey();
        try (Cursor c = getWritableDatabase().query(TABLE, new String[]{"__ts", "__c", "__a"}, "__a = '1'",
                null, null, null, "_id DESC", "1")) {
            if (c.moveToFirst()) {
                key.__ts = c.getString(0);
                key.__c = c.getString(1);
                key.__a = c.getString(2);
            }
        } finally {
            close();
        }
        return key;
    }

    /** Deletes waiting rows older than the newest one. */
    public void deleteConfig() {
        try {
            getWritableDatabase().delete(TABLE, "__a != '1' AND _id < (SELECT MAX(_id) FROM " + TABLE + ")", null);
        } finally {
            close();
        }
    }

    /** Makes the newest waiting row the active one and deletes the rest; false when none waits. */
    public boolean activeConfig() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            try (Cursor c = db.query(TABLE, new String[]{"_id"}, "__a != '1'", null, null, null, "_id DESC", "1")) {
                if (!c.moveToFirst()) {
                    return false;
                }
                String id = c.getString(0);
                ContentValues values = new ContentValues();
                values.put("__a", "1");
                db.update(TABLE, values, "_id = ?", new String[]{id});
                db.delete(TABLE, "_id != ?", new String[]{id});
                return true;
            }
        } finally {
            close();
        }
    }
}
