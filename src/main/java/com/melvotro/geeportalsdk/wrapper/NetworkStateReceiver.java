/*
 * Wraps a receiver for connectivity-change broadcasts and forwards each one to a single observer
 * as a bare notification, without the intent. startMonitoring registers with the injected context
 * and stopMonitoring unregisters. The isRegistered flag lets stop be called when nothing is
 * registered.
 */
package com.melvotro.geeportalsdk.wrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import javax.inject.Inject;

public class NetworkStateReceiver extends BroadcastReceiver {
  public interface Observer {
    void networkStateChanged();
  }

  private boolean isRegistered = false;
  private static final String TAG = "GeeAirtimePlayerSDK";

  private final Context _context;
  private Observer _observer;

  @Inject
  public NetworkStateReceiver(Context context) {
    _context = context;
  }

  /**
   * The flag is set only after registerReceiver returns, so a registration that throws leaves
   * stopMonitoring a no-op.
   */
  public void startMonitoring() {

    Log.d(TAG, "inside NetworkStateReceiver startMonitoring ... ");
    _context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    Log.d(TAG, "Done - registerReceiver; Now setting  is_Monitoring=1");

    isRegistered =true;
  }

  public void stopMonitoring() {
    Log.d(TAG, "inside NetworkStateReceiver stopMonitoring ... ");

    if (_context == null) {
      Log.e(TAG,"_context == null ... so NO need to unregisterReceiver .. returning from here .. ");
      return;
    }

    if (!isRegistered) {
      Log.w(TAG,"isRegistered==false; so NO need to unregisterReceiver .. returning from here .. ");
      return;
    }

    // Unregister failures are logged and swallowed, and the flag is still cleared below, so the
    // receiver counts as stopped either way.
    try {
      Log.d(TAG,"inside try stopMonitoring");
       _context.unregisterReceiver(this);
      Log.d(TAG, "Done -  context.unregisterReceiver ");
    }
    catch (IllegalArgumentException e) {
      Log.e(TAG,"IllegalArgumentException ");
    }
    catch (Exception e) {
      Log.e(TAG,"Exception ");
    }

    Log.d(TAG,"setting  isRegistered=false ");
    isRegistered =false;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Broadcasts that arrive before setObserver, or after the observer is set to null, are
    // dropped.
    if (_observer != null) {
      _observer.networkStateChanged();
    }
  }

  public void setObserver(Observer observer) {
    _observer = observer;
  }
}
