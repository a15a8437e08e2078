/*
 * Keeps at most one socket.io connection and turns its events into app-wide broadcasts: connect
 * and disconnect go out as CONN_INTENT with "enable" or "disable", and a changed "pa_state" goes
 * out as PA_INTENT. When connecting throws or the socket reports an error, a runnable posted to
 * the main thread starts a RetryCountdown that calls reconnect after five seconds. The socket, the
 * timer, the runnable and the connected flag are shared by connect, disconnectSocket and the
 * callbacks, and several steps depend on the order in which they are cleared.
 */
package com.melvotro.geeportalsdk.wrapper;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melvotro.geeportalsdk.domain.GeePortal;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketWrapper implements IOCallback {

  /**
   * One-shot timer that starts itself on construction and, after millisInFuture, reconnects with
   * the captured address and state; its 100 ms ticks do nothing.
   */
  public class RetryCountdown extends CountDownTimer {
    private WebSocketWrapper wrapper;
    private String address;
    private String lastState;
    private static final long INTERVAL = 100;

    RetryCountdown(long millisInFuture, WebSocketWrapper socketWrapper, String addr,
        String lastState_arg) {
      super(millisInFuture, INTERVAL);
      wrapper = socketWrapper;
      address = addr;
      lastState = lastState_arg;
      start();
    }

    @Override
    public void onFinish() {
      wrapper.reconnect(address, lastState);
    }

    @Override
    public void onTick(long millisUntilFinished) {}
  }

  private final Context _context;

  private SocketIO socket;

  private static final String TAG = "GeeAirtimePlayerSDK";
  static final String PA_INTENT = "com.melvotro.geeportalsdk.PA_INTENT";
  static final String CONN_INTENT = "com.melvotro.geeportalsdk.CONN_INTENT";
  private Runnable retryRunnable;
  private RetryCountdown retry;
  private static final long RETRY_INTERVAL = 5000;
  private boolean isSocketConnected = false;
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  @Inject
  private WebSocketWrapper(Context context) {
    _context = context;
    try {
      // Makes the default SSL context socket.io's SSL factory; if it is unavailable, the error is
      // logged and construction goes on without it.
      SocketIO.setDefaultSSLSocketFactory(SSLContext.getDefault());
    } catch (NoSuchAlgorithmException e) {
      Log.e(TAG, e.getMessage());
    }
  }

  public void connect(final String addr, final String lastState) {
    // An existing socket means a connection is open or pending, so a second call is ignored;
    // onError and the failure path below null the socket so a retry can get through.
    if (socket != null || addr == null) {
      return;
    }
    if (retry != null) {
      retry.cancel();
      retry = null;
    }
    // Built fresh on each attempt and run through the main handler, so the countdown is created on
    // the main thread.
    retryRunnable = new Runnable() {
      @Override
      public void run() {
        retry = new RetryCountdown(RETRY_INTERVAL, WebSocketWrapper.this, addr, lastState);
      }
    };
    try {
      socket = new SocketIO();
      socket.connect(addr, this);
      Logger.getLogger("io.socket").setLevel(Level.OFF);
    } catch (Exception e) {
      // Kept in a local because disconnect() clears retryRunnable. isSocketConnected is still
      // false here, so disconnectSocket returns before touching the socket, which is why the
      // socket is nulled on the next line.
      Runnable retryAfterFailure = retryRunnable;
      disconnect();
      socket = null;
      mainHandler.post(retryAfterFailure);
      return;
    }
    Log.v(TAG, "socket connect - done ; setting isSocketConnected=true");
    isSocketConnected = true;
  }

  public void reconnect(String addr, String lastState) {
    disconnectSocket();
    connect(addr, lastState);
  }

  public void disconnect() {
    disconnectSocket();
  }

  private void disconnectSocket() {
    Log.v(TAG, "WebSocketWrapper - disconnectSocket");
    if (retry != null) {
      retry.cancel();
      retry = null;
    }
    // Once the runnable is cleared, a later onError no longer schedules this attempt's retry.
    retryRunnable = null;

    if (socket == null) {
      Log.v(TAG, "socket == null ; so returning ...");
      return;
    }

    if (!isSocketConnected) {
      Log.v(TAG, "isSocketConnected == false ; so returning ...");
      return;
    }

    try {
      socket.disconnect();
      socket = null;
    } catch (Exception e) {
      Log.e(TAG, "Failed to disconnect socket", e);
    }
    isSocketConnected = false;
  }

  private void set_pa(String state) {
    Intent intent = new Intent();
    intent.setAction(PA_INTENT);
    intent.putExtra("PASTATE", state);
    _context.sendBroadcast(intent);
  }

  private void set_connected(String state) {
    Intent intent = new Intent();
    intent.setAction(CONN_INTENT);
    intent.putExtra("CONNSTATE", state);
    _context.sendBroadcast(intent);
  }

  @Override
  public void onMessage(JSONObject json, IOAcknowledge ack) {}

  @Override
  public void onMessage(String data, IOAcknowledge ack) {}

  @Override
  public void onError(SocketIOException socketIOException) {
    // Nulling the socket lets the retry's reconnect reach the body of connect; isSocketConnected
    // stays true, but disconnectSocket returns early because the socket is null.
    socket = null;
    String socketMsg = socketIOException.getMessage();
    Log.e(TAG, socketMsg == null ? "Websocket error" : socketMsg);
    Throwable cause = socketIOException.getCause();
    if (cause != null && cause.getMessage() != null) {
      Log.e(TAG, cause.getMessage());
    }
    mainHandler.post(retryRunnable);
  }

  @Override
  public void onDisconnect() {
    set_connected("disable");
  }

  @Override
  public void onConnect() {
    set_connected("enable");
  }

  @Override
  public void on(String event, IOAcknowledge ack, Object... args) {
    // Expects the first argument to be a JSON object with a "value" string; a missing key is
    // logged as a failure to deserialize.
    JSONObject jsonObj = (JSONObject) args[0];
    try {
      String newValue = jsonObj.getString("value").toLowerCase();
      if (event.equals("pa_state")) {
        String oldValue = GeePortal.getLastState();
        // Broadcasts only on a real change, only while a movie or PA activity is visible, and only
        // for enable or disable. Example: stored "enable" and incoming "DISABLE" lower-cases to
        // "disable", so with the movie activity visible PA_INTENT carries "disable" and that
        // becomes the stored state. Any other value leaves the stored state unchanged.
        if (!oldValue.equals(newValue)) {
          if ((GeePortal.movieActivityVisible() == 1) || (GeePortal.paActivityVisible() == 1)) {
            if (newValue.equals("enable")) {
              set_pa("enable");
              GeePortal.setLastState(newValue);
              return;
            } else if (newValue.equals("disable")) {
              set_pa("disable");
              GeePortal.setLastState(newValue);
              return;
            }
          }
        }
      }
    } catch (JSONException e) {
      Log.w(TAG, String.format("Failed to deserialize message for '%s'", event));
    }
  }
}
