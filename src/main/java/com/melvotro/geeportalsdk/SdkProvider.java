package com.melvotro.geeportalsdk;

import android.content.Context;

import com.melvotro.geedb.GeeDB;
import com.melvotro.geeportalsdk.api.IHttpConnection;
import com.melvotro.geeportalsdk.wrapper.AirtimeInflightSdkDb;
import com.melvotro.geeportalsdk.wrapper.HttpConnectionWrapper;
import com.velratro.needle.Provides;

/**
 * Provides the SDK's instances that Needle cannot build itself.
 */
public class SdkProvider {

    private Context _context;
    private GeeDB _geeDb;

    public void setContext(Context context) {
        // The database belongs to its context, so a new context opens its own.
        if (context != _context) {
            _context = context;
            _geeDb = null;
        }
    }

    public Context getContext() {
        return _context;
    }

    @Provides
    public Context provideContext() {
        return _context;
    }

    @Provides
    public IHttpConnection provideHttpConnection() {
        return new HttpConnectionWrapper();
    }

    @Provides
    public GeeDB provideGeeDb() {
        if (_geeDb == null) {
            _geeDb = new AirtimeInflightSdkDb(_context);
        }
        return _geeDb;
    }
}
