/*
 * Stores a Date field as text in the pattern below and parses that same pattern when reading.
 */
package com.melvotro.geedb;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class DbDateFieldPair extends DbFieldPair {

    private final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    public DbDateFieldPair(String column, Field field, boolean isId) {
        super(column, field, isId);
    }

    @Override
    public Object getDbFieldValue(Cursor cursor, int index) {
        // A fresh formatter per call means no SimpleDateFormat instance is shared across threads;
        // it uses the default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        Date retval = null;
        try {
            // A NULL column, or text that fails to parse, gives a null Date.
            if (cursor.getString(index) != null) {
                retval = format.parse(cursor.getString(index));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retval;
    }

    @Override
    public void addContentValue(ContentValues contentValues, Object object) {
        try {
            Date d = (Date) field.get(object);
            // A null field adds no key, so an update leaves the stored date unchanged.
            if (d != null) {
                contentValues.put(columnName, dateToString(d));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String dateToString(Date date) {
        return date != null ? new SimpleDateFormat(DATE_FORMAT).format(date) : null;
    }
}
