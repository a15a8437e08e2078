/*
 * Receives the PA-state broadcasts sent by WebSocketWrapper and hands the PASTATE extra to one
 * observer. It registers itself in the constructor, so each instance starts listening as soon as
 * it is created.
 */
package com.melvotro.geeportalsdk.wrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import javax.inject.Inject;

public class PaStateReceiver extends BroadcastReceiver {
  public interface Observer {
    void paStateChanged(String paState, Context context);
  }

  private final Context _context;
  private Observer _observer;

  @Inject
  public PaStateReceiver(Context context) {
    _context = context;
    _context.registerReceiver(this, new IntentFilter(WebSocketWrapper.PA_INTENT));
  }

  public void onReceive(Context context, Intent intent) {
    String paState = intent.getStringExtra("PASTATE");
    if (_observer != null) {
      // Passes the context captured at construction, not the broadcast's context; paState is null
      // if the extra is missing.
      _observer.paStateChanged(paState, _context);
    }
  }

  public void setObserver(Observer observer) {
    _observer = observer;
  }
}
