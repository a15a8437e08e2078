/*
 * Reads the DbModel and DbField annotations by reflection to supply table names and field pairs.
 * It fills a model from a cursor row and gathers a model's values for writing. Both use
 * getAnnotatedFields, so a field persists only if DbField marks it on the class or its direct
 * superclass.
 */
package com.melvotro.geedb;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ModelParser {

    protected String getTableName(Class clazz) {
        Annotation annotation = clazz.getAnnotation(DbModel.class);
        // A class without DbModel gives null.
        if (annotation instanceof DbModel) {
            return ((DbModel) annotation).table_name();
        }

        return null;
    }
    
    public List<DbFieldPair> getAnnotatedFields(Class clazz) {
        List<DbFieldPair> fields = retrieveFields(clazz);
        // Only one superclass level is scanned, and the subclass's own fields come first.
        fields.addAll(retrieveFields(clazz.getSuperclass()));
        return fields;
    }

    private List<DbFieldPair> retrieveFields(Class clazz) {
        List<DbFieldPair> fields = new ArrayList<DbFieldPair>();

        for (Field field : clazz.getDeclaredFields()) {
            Annotation annotation = field.getAnnotation(DbField.class);
            if (annotation instanceof DbField) {
            	// setAccessible lets the pairs read and set private fields.
            	field.setAccessible(true);
                DbField dbFieldAnnotation = (DbField) annotation;
                fields.add(DbFieldPair.create(dbFieldAnnotation.name(), field, dbFieldAnnotation.id()));
            }
        }

        return fields;
    }

    public <T> T populateObject(Object instance, List<DbFieldPair> fields, Cursor cursor) {
        // On the main thread this only logs a debug message; the row is still read.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Log.d("ModelParser", "DB ACTIONS ON MAIN THREAD!");
        }

        for (final DbFieldPair pair : fields) {
            pair.setObjectFieldValue(instance, cursor);
        }

        return (T) instance;
    }

    public ContentValues collectFieldValues(Object instance) {
        ContentValues values = new ContentValues();

        for (DbFieldPair pair : getAnnotatedFields(instance.getClass())) {
            pair.addContentValue(values, instance);
        }

        return values;
    }

}
