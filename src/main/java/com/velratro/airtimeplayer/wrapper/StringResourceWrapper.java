/*
 * Reads string resources, plain or formatted with arguments, through an injectable object that
 * holds a Context instead of through the Context directly.
 */
package com.velratro.airtimeplayer.wrapper;

import android.content.Context;

import javax.inject.Inject;

public class StringResourceWrapper {
    private final Context _context;


    @Inject
    public StringResourceWrapper(Context context) {
        _context = context;
    }

    public String getString(int id) {
        return _context.getString(id);
    }

    public String getParamString(int id, Object...params) {
        return _context.getString(id, params);
    }
}
