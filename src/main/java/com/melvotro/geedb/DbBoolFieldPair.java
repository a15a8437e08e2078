/*
 * Maps a boolean model field to an integer column, reading it back with the rule below and writing
 * the boxed field value through ContentValues.
 */
package com.melvotro.geedb;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

class DbBoolFieldPair extends DbFieldPair {

    public DbBoolFieldPair(String column, Field field, boolean isId) {
        super(column, field, isId);
    }

    @Override
    public Object getDbFieldValue(Cursor cursor, int index) {
        // Any positive stored integer reads as true; zero or a negative value reads as false.
        return cursor.getInt(index) > 0;
    }

    @Override
    public void addContentValue(ContentValues contentValues, Object object) {
        try {
            contentValues.put(columnName, (Boolean) field.get(object));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
