/*
 * Answers connectivity questions from the active network reported by ConnectivityManager, which is
 * looked up once at construction.
 */
package com.melvotro.geeportalsdk.wrapper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.inject.Inject;

public class NetworkStateWrapper {
  private final ConnectivityManager _connectivityManager;

  @Inject
  public NetworkStateWrapper(Context context) {
    _connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  public boolean isConnected() {
    NetworkInfo networkInfo = _connectivityManager.getActiveNetworkInfo();
    // No active network gives false; a network that is still connecting already counts as
    // connected.
    return networkInfo != null && networkInfo.isConnectedOrConnecting();
  }

  public boolean onWifi() {
    NetworkInfo networkInfo = _connectivityManager.getActiveNetworkInfo();
    // Checks only the active network's type, not whether it is connected.
    return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
  }
}
