/*
 * Binds one annotated model field to one column and converts between them through reflection.
 * create picks a subclass from the field's declared type. Each subclass reads a value from a
 * Cursor in getDbFieldValue and writes one into ContentValues in addContentValue.
 * setObjectFieldValue joins such a read with a reflective set on the model.
 */
package com.melvotro.geedb;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Date;

public abstract class DbFieldPair {
    public String columnName;
    public Field field;
    public boolean isId;

    /**
     * Matching is on the exact declared type, so wrapper types such as Integer or Boolean, enums
     * and collections all fall through to the JSON-based object pair.
     */
    public static DbFieldPair create(String column, Field field, boolean isId) {
        if (field.getType() == String.class) {
            return new DbStringFieldPair(column, field, isId);
        } else if (field.getType() == int.class) {
            return new DbIntFieldPair(column, field, isId);
        } else if (field.getType() == boolean.class) {
            return new DbBoolFieldPair(column, field, isId);
        } else if (field.getType() == long.class) {
            return new DbLongFieldPair(column, field, isId);
        } else if (field.getType() == Date.class) {
            return new DbDateFieldPair(column, field, isId);
        } else {
            return new DbObjectFieldPair(column, field, isId);
        }
    }

    public DbFieldPair(String columnName, Field field, boolean isId) {
        this.columnName = columnName;
        this.field = field;
        this.isId = isId;
    }

    public Class<?> getFieldType() {
        return field.getType();
    }

    public Object getNestedObject(Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getColumnName() {
        return this.columnName;
    }

    public boolean isIteratable() {
        return false;
    }

    public abstract Object getDbFieldValue(Cursor cursor, int index);

    public abstract void addContentValue(ContentValues contentValues, Object object);

    public void setObjectFieldValue(Object targetObject, Cursor cursor) {
        // The column index is looked up by name on each call, so the cursor's column order does
        // not matter.
        Object fieldValue = getDbFieldValue(cursor, cursor.getColumnIndex(columnName));
        try {
            field.set(targetObject, fieldValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
