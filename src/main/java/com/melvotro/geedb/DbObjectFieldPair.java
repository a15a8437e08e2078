/*
 * Stores any field type without a dedicated pair as Gson JSON text and parses it back into the
 * field's declared class on reads.
 */
package com.melvotro.geedb;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.lang.reflect.Field;

class DbObjectFieldPair extends DbFieldPair {

    public DbObjectFieldPair(String columnName, Field field, boolean isId) {
        super(columnName, field, isId);
    }

    @Override
    public Object getDbFieldValue(Cursor cursor, int index) {
        return deserialize(field.getType(), cursor.getString(index));
    }

	@Override
	public void addContentValue(ContentValues contentValues, Object object) {
        try
        {
            // A null field is written as the JSON text null, which Gson reads back as a null
            // field.
            contentValues.put(columnName, serialize(field.get(object)));
        } catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
        }
    }

	protected <T> T deserialize(Class<T> type, String value)
    {
        return new Gson().fromJson(value, type);
    }
	
	protected String serialize(Object obj)
    {
        return new Gson().toJson(obj);
    }

    @Override
    public boolean isIteratable() {
        return true;
    }
}
