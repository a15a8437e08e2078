package com.melvotro.geeportalsdk.wrapper;

import android.content.Context;
import android.content.pm.PackageManager;

import javax.inject.Inject;

public class PackageVersionWrapper {

  private final Context _context;

  @Inject
  public PackageVersionWrapper(Context context) {
    _context = context;
  }

  /**
   * The app's versionName, or "" when the package manager does not know the app.
   */
  public String getVersion() {
    try {
      return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }
}
