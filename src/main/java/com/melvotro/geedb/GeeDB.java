/*
 * Wraps SQLiteOpenHelper with the app context so the database file can also be located and
 * deleted; subclasses still supply onCreate and onUpgrade.
 */
package com.melvotro.geedb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class GeeDB extends SQLiteOpenHelper {

    private final Context _context;

    public GeeDB(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
        this._context = context;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    public synchronized void dropDatabase() {
        this.close();
        _context.deleteDatabase(getDatabaseName());
    }

    public String dbPath() {
        return _context.getDatabasePath(this.getDatabaseName()).getAbsolutePath();
    }
}
