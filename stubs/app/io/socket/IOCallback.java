/*
 * Replacement (stubs/) for the socket.io client API that WebSocketWrapper was written against,
 * which no registry serves under these names. The work is handed on to the served socket.io
 * client, io.socket:socket.io-client; see SocketIO.
 */
package io.socket;

import org.json.JSONObject;

public interface IOCallback {
  void onDisconnect();

  void onConnect();

  void onMessage(String data, IOAcknowledge ack);

  void onMessage(JSONObject json, IOAcknowledge ack);

  void on(String event, IOAcknowledge ack, Object... args);

  void onError(SocketIOException socketIOException);
}
