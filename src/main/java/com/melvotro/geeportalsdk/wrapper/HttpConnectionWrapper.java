/*
 * Implements IHttpConnection by passing each call to a java.net HttpURLConnection. Calls must
 * follow a fixed order: setUrl, then openConnection, then the request setters, then connect or a
 * response getter. Any connection method used before openConnection reads a null field and throws
 * NullPointerException.
 */
package com.melvotro.geeportalsdk.wrapper;

import com.melvotro.geeportalsdk.api.IHttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpConnectionWrapper implements IHttpConnection {

  private URL _url;
  private HttpURLConnection _httpUrlConnection;

  @Override
  public void setUrl(String url) throws MalformedURLException {
    // Only parses the address; nothing is opened until openConnection. A malformed address throws
    // here and keeps the earlier URL.
    _url = new URL(url);
  }

  @Override
  public void openConnection() throws IOException {
    // Creates a new connection object for the current URL and replaces any earlier one; the cast
    // throws ClassCastException for non-HTTP schemes.
    _httpUrlConnection = (HttpURLConnection) _url.openConnection();
  }

  @Override
  public void setInstanceFollowRedirects(boolean followRedirects) {
    _httpUrlConnection.setInstanceFollowRedirects(followRedirects);
  }

  @Override
  public void setRequestProperty(String key, String value) {
    _httpUrlConnection.setRequestProperty(key, value);
  }

  @Override
  public void setReadTimeout(int timeoutInMilliseconds) {
    _httpUrlConnection.setReadTimeout(timeoutInMilliseconds);
  }

  @Override
  public void setConnectTimeout(int timeoutInMilliseconds) {
    _httpUrlConnection.setConnectTimeout(timeoutInMilliseconds);
  }

  @Override
  public void setDoInput(boolean doInput) {
    _httpUrlConnection.setDoInput(doInput);
  }

  @Override
  public void setRequestMethod(String requestMethod) throws ProtocolException {
    _httpUrlConnection.setRequestMethod(requestMethod);
  }

  @Override
  public void connect() throws IOException {
    _httpUrlConnection.connect();
  }

  @Override
  public int getResponseCode() throws IOException {
    // HttpURLConnection connects on its own here if connect was not called, so request setters
    // must come before this call.
    return _httpUrlConnection.getResponseCode();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return _httpUrlConnection.getInputStream();
  }

  @Override
  public void disconnect() {
    _httpUrlConnection.disconnect();
  }

  @Override
  public String getHeaderField(String name) {
    return _httpUrlConnection.getHeaderField(name);
  }
}
