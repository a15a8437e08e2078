/*
 * Reports the default locale through an injectable class, so callers receive it by injection.
 */
package com.melvotro.geeportalsdk.wrapper;

import java.util.Locale;

import javax.inject.Inject;

public class LocaleWrapper {

  @Inject
  public LocaleWrapper() {}

  /**
   * For example "en_US".
   */
  public String getDeviceLanguageAndCountry() {
    return Locale.getDefault().toString();
  }
}
