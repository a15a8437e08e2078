/*
 * Receives the connection-state broadcasts that WebSocketWrapper sends when the socket connects or
 * disconnects, and forwards the CONNSTATE extra to one observer. Registration happens in the
 * constructor, so listening starts on creation.
 */
package com.melvotro.geeportalsdk.wrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import javax.inject.Inject;

public class WebSocketStateReceiver extends BroadcastReceiver {
  public interface Observer {
    void connStateChanged(String connState);
  }

  private final Context _context;
  private Observer _observer;

  @Inject
  public WebSocketStateReceiver(Context context) {
    _context = context;
    _context.registerReceiver(this, new IntentFilter(WebSocketWrapper.CONN_INTENT));
  }

  public void onReceive(Context context, Intent intent) {
    // WebSocketWrapper sends "enable" on connect and "disable" on disconnect; a missing extra
    // yields null.
    String connState = intent.getStringExtra("CONNSTATE");
    if (_observer != null) {
      _observer.connStateChanged(connState);
    }
  }

  public void setObserver(Observer observer) {
    _observer = observer;
  }
}
