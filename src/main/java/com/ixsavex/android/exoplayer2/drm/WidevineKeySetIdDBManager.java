/*
 * Keeps the keySetId of each offline licence in a SQLite table keyed by content id, so each id
 * holds at most one keySetId. The helper opens the database file on the first read or write and
 * calls onCreate only when the file is new. Lookups, inserts and deletes all match on the
 * contentId column.
 */
package com.ixsavex.android.exoplayer2.drm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the keySetId of one offline licence per content id.
 */
public class WidevineKeySetIdDBManager extends SQLiteOpenHelper {

    private static final String TABLE = "KeySetIds";
    private static final String CONTENT_ID = "contentId";
    private static final String KEY_SET_ID = "keySetId";

    public WidevineKeySetIdDBManager(Context context) {
        super(context, "widevine_keysetids.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // contentId is the primary key and keySetId is NOT NULL, so a second row for one content
        // id is refused rather than replacing the first.
        db.execSQL("CREATE TABLE " + TABLE + " (" + CONTENT_ID + " TEXT PRIMARY KEY, " + KEY_SET_ID + " BLOB NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * The stored keySetId for the content id, or null when none is stored.
     */
    public byte[] getKeySetID(String contentId) {
        // The content id is bound through "?" instead of being concatenated into the SQL, so its
        // text is matched literally.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {KEY_SET_ID},
                CONTENT_ID + " = ?", new String[] {contentId}, null, null, null);
        try {
            // moveToFirst is false on an empty result, giving null; the primary key allows at most
            // one row, so column 0 is that row's keySetId.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void addKeySetID(String contentId, byte[] keySetId) {
        ContentValues values = new ContentValues();
        values.put(CONTENT_ID, contentId);
        values.put(KEY_SET_ID, keySetId);
        // insertOrThrow raises SQLException when the id already has a row or keySetId is null, and
        // leaves the stored row unchanged.
        getWritableDatabase().insertOrThrow(TABLE, null, values);
    }

    /**
     * Returns the number of rows deleted.
     */
    public int deleteKeySetID(String contentId) {
        // As contentId is unique, this is 0 for an unknown id and 1 otherwise.
        return getWritableDatabase().delete(TABLE, CONTENT_ID + " = ?", new String[] {contentId});
    }
}
