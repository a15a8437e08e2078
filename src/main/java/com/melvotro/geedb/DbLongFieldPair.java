/*
 * Maps a long field to an integer column, reading with Cursor.getLong and writing the boxed field
 * value.
 */
package com.melvotro.geedb;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

class DbLongFieldPair extends DbFieldPair {

    public DbLongFieldPair(String column, Field field, boolean isId) {
        super(column, field, isId);
    }

    @Override
    public Object getDbFieldValue(Cursor cursor, int index) {
        return cursor.getLong(index);
    }

    @Override
    public void addContentValue(ContentValues contentValues, Object object) {
        try {
            // field.get boxes the primitive, so the Long cast always receives a value.
            contentValues.put(columnName, (Long) field.get(object));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
