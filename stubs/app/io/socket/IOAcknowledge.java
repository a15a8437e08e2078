/*
 * Replacement (stubs/) for the socket.io client API that WebSocketWrapper was written against:
 * answers a server event that asks for an acknowledgement. See SocketIO.
 */
package io.socket;

public interface IOAcknowledge {
  void ack(Object... args);
}
