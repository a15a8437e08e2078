/*
 * Replacement (stubs/) for the socket.io client API that WebSocketWrapper was written against,
 * which no registry serves under these names. It hands the work on to the served socket.io
 * client, io.socket:socket.io-client: connect returns at once and connects in the background;
 * connecting, disconnecting and errors reach onConnect, onDisconnect and onError, and each event
 * that the server emits reaches IOCallback.on with its arguments (JSON objects as JSONObject).
 */
package io.socket;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class SocketIO {
  private static SSLContext defaultSslContext;

  private Socket socket;

  /** The TLS context for secure connections made after this call. */
  public static void setDefaultSSLSocketFactory(SSLContext sslContext) {
    defaultSslContext = sslContext;
  }

  public void connect(String url, final IOCallback callback) throws MalformedURLException {
    IO.Options options = new IO.Options();
    // The caller retries by itself after onError.
    options.reconnection = false;
    if (defaultSslContext != null) {
      OkHttpClient client = new OkHttpClient.Builder()
          .sslSocketFactory(defaultSslContext.getSocketFactory(), defaultTrustManager())
          .build();
      options.callFactory = client;
      options.webSocketFactory = client;
    }
    try {
      socket = IO.socket(url, options);
    } catch (URISyntaxException e) {
      throw new MalformedURLException(e.getMessage());
    }
    socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
      @Override
      public void call(Object... args) {
        callback.onConnect();
      }
    }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
      @Override
      public void call(Object... args) {
        callback.onDisconnect();
      }
    }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
      @Override
      public void call(Object... args) {
        Throwable cause = args.length > 0 && args[0] instanceof Throwable ? (Throwable) args[0] : null;
        callback.onError(new SocketIOException("Connection failed", cause));
      }
    });
    socket.onAnyIncoming(new Emitter.Listener() {
      @Override
      public void call(Object... args) {
        callback.on((String) args[0], null, Arrays.copyOfRange(args, 1, args.length));
      }
    });
    socket.connect();
  }

  public void disconnect() {
    socket.disconnect();
  }

  private static X509TrustManager defaultTrustManager() {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore) null);
      return (X509TrustManager) factory.getTrustManagers()[0];
    } catch (NoSuchAlgorithmException | KeyStoreException e) {
      throw new IllegalStateException(e);
    }
  }
}
