/*
 * Replacement (stubs/) for the socket.io client API that WebSocketWrapper was written against:
 * the type of the acknowledgement that IOCallback passes. WebSocketWrapper never acknowledges an
 * event, and SocketIO passes none. See SocketIO.
 */
package io.socket;

public interface IOAcknowledge {
}
