/*
 * Resolves Android string resources through the injected context.
 */
package com.melvotro.geeportalsdk.wrapper;

import android.content.Context;

import javax.inject.Inject;

public class StringResourceWrapper {

  private final Context _context;

  @Inject
  public StringResourceWrapper(Context context) {
    _context = context;
  }

  public String getString(int resId) {
    return _context.getString(resId);
  }

  /**
   * Fills the resource's format placeholders with formatArgs, in the same way as String.format.
   */
  public String getParamString(int resId, Object... formatArgs) {
    return _context.getString(resId, formatArgs);
  }

}
