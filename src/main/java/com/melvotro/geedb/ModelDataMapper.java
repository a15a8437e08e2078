/*
 * Runs create, read, update and delete for annotated models on the GeeDB connection. ModelParser
 * supplies table names, field pairs and the ContentValues for writes. Queries bind their arguments
 * as strings and fill a fresh instance per row. The transaction methods must run as begin, then
 * setTransactionSuccessful, then end.
 */
package com.melvotro.geedb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ModelDataMapper {

    private final ModelParser _modelParser;
    private final GeeDB _airtimeDB;

    @Inject
    public ModelDataMapper(ModelParser modelParser, GeeDB airtimeDB) {
        _modelParser = modelParser;
        _airtimeDB = airtimeDB;
    }

    public long save(BaseModel object) throws DbException {
        SQLiteDatabase db = _airtimeDB.getWritableDatabase();
        ContentValues contentValues = _modelParser.collectFieldValues(object);

        // An id of -1 marks an unsaved model. Insert returns the new row id, but update returns
        // the count of changed rows.
        if (object.getId() == -1) {
            return createNewRecord(object, db, contentValues);
        } else {
            return updateExistingRecord(object, db, contentValues);
        }
    }

    public <T> T find(Class clazz, Long id) {
        String sql = String.format("SELECT * FROM %s WHERE _id = %d", _modelParser.getTableName(clazz), id);
        Cursor cursor = _airtimeDB.getReadableDatabase().rawQuery(sql, null);
        return populateModelIfExists(clazz, cursor);
    }

    /**
     * The condition marks each value with ?, and vars are bound to the marks in order.
     */
    public <T> T findWhere(Class clazz, String condition, Object ...vars) {
        String sql = String.format("SELECT * FROM %s WHERE %s", _modelParser.getTableName(clazz), condition);
        Cursor cursor = _airtimeDB.getReadableDatabase().rawQuery(sql, bindArgs(vars));
        return populateModelIfExists(clazz, cursor);
    }
    
    public <T> List<T> findAll(Class<T> clazz) {
    	// A null clause makes prepareSql leave out WHERE, so every row is selected.
    	return findAll(clazz, null);
    }

    /**
     * As in findWhere, the where clause marks each value with ?.
     */
    public <T> List<T> findAll(Class<T> clazz, String where, Object ...vars) {
    	SQLiteDatabase db = _airtimeDB.getReadableDatabase();
    	List<T> objects = new ArrayList<T>();
    	// Fields are reflected once and reused for every row. A failing no-argument constructor or
    	// population is rethrown as DbException, and finally still closes the cursor.
    	List<DbFieldPair> fields = _modelParser.getAnnotatedFields(clazz);
    	Cursor cursor = db.rawQuery(prepareSql(clazz, where), bindArgs(vars));
    	
    	try {
    		while (cursor.moveToNext()) {
    			try {
    				T newObject = clazz.newInstance();
    				newObject = _modelParser.populateObject(newObject, fields, cursor);
   					objects.add(newObject);
    			} catch (Exception e) {
    				throw new DbException(e.getMessage());
    			}
    		}
    	} finally {
    		cursor.close();
    	}
    	
    	return objects;
    }
    
    private <T> String prepareSql(Class<T> clazz, String where) {
   		String sql = String.format("SELECT * FROM %s", _modelParser.getTableName(clazz));
   		
   		if (where != null) {
        	sql = String.format("%s WHERE %s", sql, where);
   	    }
   		
   		return sql;
    }

    /**
     * Each value becomes its String.valueOf text, so the clause "count > ?" with 5 binds "5"; no
     * values give an empty array.
     */
    private static String[] bindArgs(Object ...vars) {
        String[] args = new String[vars.length];
        for (int i = 0; i < vars.length; i++) {
            args[i] = String.valueOf(vars[i]);
        }
        return args;
    }

    /**
     * Only the first row is read; an empty result gives null, and the cursor is closed either way.
     */
    private <T> T populateModelIfExists(Class clazz, Cursor cursor) {
        T model = null;

        try {
            if (cursor.moveToFirst()) {
                try {
                	List<DbFieldPair> fields = _modelParser.getAnnotatedFields(clazz);
    	            model = (T) clazz.newInstance();
    	            model = _modelParser.populateObject(model, fields, cursor);
                } catch (Exception e) {
                	throw new DbException(e.getMessage());
                }
            }
        } finally {
            cursor.close();
        }

        return model;
    }

    private long updateExistingRecord(BaseModel object, SQLiteDatabase db, ContentValues values) {
        return db.update(_modelParser.getTableName(object.getClass()), values, String.format("_id = %d", object.getId()), null);
    }

    private long createNewRecord(BaseModel object, SQLiteDatabase db, ContentValues values) {
        // Removing _id lets the table assign the key, which is written back onto the model so that
        // a later save updates instead of inserting.
        values.remove("_id");
        long id = db.insertOrThrow(_modelParser.getTableName(object.getClass()), null, values);
        object.setId(id);
        return id;
    }

    public void delete(BaseModel object) {
        SQLiteDatabase db = _airtimeDB.getWritableDatabase();
        db.delete(_modelParser.getTableName(object.getClass()), "_id = " + object.getId(), null);
    }

    public void beginTransaction() {
        // Each call fetches the helper's open writable connection, so all three calls act on one
        // transaction; ending without setTransactionSuccessful rolls it back.
        _airtimeDB.getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        _airtimeDB.getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        _airtimeDB.getWritableDatabase().endTransaction();
    }

    public void execSql(String sql) {
        _airtimeDB.getWritableDatabase().execSQL(sql);
    }
    
    public String formatEnum(Enum enumObj) {
    	// For an enum whose toString is its name, such as RED, this gives '"RED"', a SQL literal
    	// matching the JSON text stored for enum fields.
    	return String.format("'\"%s\"'", enumObj);
    }
}
