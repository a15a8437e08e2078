/*
 * Maps a String field directly to a text column, reading with Cursor.getString and writing the
 * field value unchanged.
 */
package com.melvotro.geedb;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

class DbStringFieldPair extends DbFieldPair {

    public DbStringFieldPair(String column, Field field, boolean isId) {
        super(column, field, isId);
    }

    @Override
    public Object getDbFieldValue(Cursor cursor, int index) {
        return cursor.getString(index);
    }

    @Override
    public void addContentValue(ContentValues contentValues, Object object) {
        try {
            // A null field is put as a null value, so the column becomes SQL NULL instead of being
            // skipped.
            contentValues.put(columnName, (String) field.get(object));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
