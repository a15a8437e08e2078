/*
 * Replacement (stubs/) for the socket.io client API that WebSocketWrapper was written against:
 * the error that IOCallback.onError receives. See SocketIO.
 */
package io.socket;

public class SocketIOException extends Exception {
  public SocketIOException(String message, Throwable cause) {
    super(message, cause);
  }
}
