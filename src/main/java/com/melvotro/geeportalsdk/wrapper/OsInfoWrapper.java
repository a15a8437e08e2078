/*
 * Exposes device and OS details from the Build constants and the telephony service through
 * injectable instance methods.
 */
package com.melvotro.geeportalsdk.wrapper;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import javax.inject.Inject;

public class OsInfoWrapper {

  private final Context _context;

  @Inject
  public OsInfoWrapper(Context context) {
    _context = context;
  }

  public int getSdkInt() {
    return Build.VERSION.SDK_INT;
  }

  public String getDeviceManufacturer() {
    return Build.MANUFACTURER;
  }

  public String getDeviceModel() {
    return Build.MODEL;
  }

  public String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  public String getCarrier() {
    // Looks up the telephony service on every call rather than caching it, and returns the name of
    // the current registered network operator.
    TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager.getNetworkOperatorName();
  }
}
