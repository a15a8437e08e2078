/*
 * Maps an int field to an integer column, reading with Cursor.getInt and writing the boxed field
 * value.
 */
package com.melvotro.geedb;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

class DbIntFieldPair extends DbFieldPair {

    public DbIntFieldPair(String column, Field field, boolean isId) {
        super(column, field, isId);
    }

    @Override
    public Object getDbFieldValue(Cursor cursor, int index) {
        return cursor.getInt(index);
    }

    @Override
    public void addContentValue(ContentValues contentValues, Object object) {
        try {
            // field.get boxes the primitive, so the Integer cast always receives a value.
            contentValues.put(columnName, (Integer) field.get(object));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
