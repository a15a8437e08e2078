/*
 * Keeps the id of the current movie in the private SharedPreferences file "airtimeplayer". The
 * getter returns -1 when no id has been stored.
 */
package com.melvotro.geeportalsdk.entity;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

public class Settings {
    private static final String CURRENT_MOVIE_ID = "current_movie_id";
    private final Context _context;

    @Inject
    public Settings(Context context) {
        _context = context;
    }

    public void setCurrentMovieId(long movieId) {
        SharedPreferences sharedPrefs = getSharedPrefs();
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putLong(CURRENT_MOVIE_ID, movieId);
        // commit writes synchronously, and its boolean result is ignored here.
        prefsEditor.commit();
    }

    public long getCurrentMovieId() {
        SharedPreferences sharedPrefs = getSharedPrefs();
        // The default of -1 is what callers see before any id has been set.
        return sharedPrefs.getLong(CURRENT_MOVIE_ID, -1);
    }

    private SharedPreferences getSharedPrefs() {
        String prefsFileName = "airtimeplayer";

        return _context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }
}
