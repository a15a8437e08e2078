/*
 * Sends a GET request through the injected connection and follows 301 and 302 responses by hand,
 * reopening the connection at each Location header. The body is read only when the status is below
 * 300. The final status code and body, or any exception thrown along the way, go to an Observer.
 * The connection and the last status code are instance state, so one executor serves one request
 * at a time.
 */
package com.melvotro.geeportalsdk.api;

import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

public class ApiExecutor {
  public static final int HTTP_STATUS_PERM_REDIRECT = 301;
  public static final int HTTP_STATUS_TEMP_REDIRECT = 302;
  private final IHttpConnection _httpConnection;
  /**
   * Status of the latest response, or -1 until a request has answered.
   */
  private int _responseCode;

  @Inject
  public ApiExecutor(IHttpConnection httpConnection) {
    this._httpConnection = httpConnection;
    _responseCode = -1;
  }

  public void execute(String url, Observer observer) {
    try {
      establishConnection(url);
      followRedirects();

      String json = null;
      // A redirect or error status (300 and up) reaches the observer with a null body.
      if (_httpConnection.getResponseCode() < 300) {
        json = readJson();
      }

      observer.apiComplete(_responseCode, json);
    } catch (Exception e) {
      observer.apiError(e);
    }
  }

  private void followRedirects() throws IOException {
    _responseCode = _httpConnection.getResponseCode();
    while (_responseCode == HTTP_STATUS_PERM_REDIRECT || _responseCode == HTTP_STATUS_TEMP_REDIRECT) {
      // Disconnects first because the same connection object is reused for the next hop.
      _httpConnection.disconnect();
      String newUrl = _httpConnection.getHeaderField("Location");
      establishConnection(newUrl);
      _responseCode = _httpConnection.getResponseCode();
    }
  }

  private String readJson() throws IOException {
    StringBuilder json = new StringBuilder();
    InputStream stream = _httpConnection.getInputStream();
    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

    String line;
    try {
      // readLine strips line terminators, so a body of the two lines {"a": and 1} becomes {"a":1}.
      while ((line = reader.readLine()) != null) {
        json.append(line);
      }
    } finally {
      stream.close();
    }
    return json.toString();
  }

  @NonNull
  private void establishConnection(String url) throws IOException {
    _httpConnection.setUrl(url);
    _httpConnection.openConnection();
    // Automatic redirects are turned off so that followRedirects sees each 301 or 302 itself.
    _httpConnection.setInstanceFollowRedirects(false);
    _httpConnection.setRequestProperty("Content-Type", "application/json");
    _httpConnection.setReadTimeout(5000);
    _httpConnection.setConnectTimeout(5000);
    _httpConnection.setDoInput(true);
    _httpConnection.setRequestMethod("GET");
    _httpConnection.connect();
  }

  public interface Observer {
    void apiError(Exception e);

    void apiComplete(int responseCode, String json);
  }
}
