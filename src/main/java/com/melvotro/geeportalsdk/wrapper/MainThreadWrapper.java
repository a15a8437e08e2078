/*
 * Posts runnables to the main looper, through which UseCase relays outcomes from background work.
 */
package com.melvotro.geeportalsdk.wrapper;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;

public class MainThreadWrapper {

  private final Handler _handler = new Handler(Looper.getMainLooper());

  @Inject
  public MainThreadWrapper() {}

  public void post(Runnable runnable) {
    _handler.post(runnable);
  }
}
