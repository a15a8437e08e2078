/*
 * One HTTP exchange behind an interface, so SDK code depends on it and not on a concrete
 * connection; SdkProvider supplies HttpConnectionWrapper as the implementation. The methods mirror
 * HttpURLConnection's, with the target given on its own through setUrl.
 */
package com.melvotro.geeportalsdk.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;

public interface IHttpConnection {
  void setUrl(String url) throws MalformedURLException;

  void openConnection() throws IOException;

  void setInstanceFollowRedirects(boolean followRedirects);

  void setRequestProperty(String key, String value);

  /**
   * Both timeouts take milliseconds, as their parameter names state.
   */
  void setReadTimeout(int timeoutInMilliseconds);

  void setConnectTimeout(int timeoutInMilliseconds);

  void setDoInput(boolean doInput);

  void setRequestMethod(String requestMethod) throws ProtocolException;

  void connect() throws IOException;

  int getResponseCode() throws IOException;

  InputStream getInputStream() throws IOException;

  void disconnect();

  String getHeaderField(String name);
}
