/*
 * Builds a report URL by appending device, app and playback-error details as URL-encoded query
 * parameters. formatUrl gathers the values into a map. appendParamsToUrl picks the joining
 * character, and buildQueryParams joins the pairs. A null input URL yields null.
 */
package com.melvotro.geeportalsdk.domain;

import com.melvotro.geeportalsdk.wrapper.OsInfoWrapper;
import com.melvotro.geeportalsdk.wrapper.PackageVersionWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import javax.inject.Inject;

public class CompatibilityUrlFormatter {
  /**
   * Charset passed to each URLEncoder.encode call.
   */
  private final static String _encoding = "UTF-8";
  private final OsInfoWrapper _osInfoWrapper;
  private final PackageVersionWrapper _packageVersion;

  @Inject
  public CompatibilityUrlFormatter(OsInfoWrapper osInfoWrapper, PackageVersionWrapper packageVersion) {
    _osInfoWrapper = osInfoWrapper;
    _packageVersion = packageVersion;
  }

  public String formatUrl(String url, String playbackExceptionType, String playbackExeceptionMessage, String drmType) {
    String newUrl = null;

    if (url != null) {
      // Type and message are joined with no separator, so "Io" and "Timeout" give "IoTimeout"
      // before encoding.
      String extraInfo = String.format("%s%s", playbackExceptionType, playbackExeceptionMessage);
      HashMap<String, String> encodedParams = new HashMap<String, String>();

      try {
        // An empty exception type reports "0" and any other type reports "1"; this value is not
        // encoded because it is always a single digit.
        encodedParams.put("result_code", (playbackExceptionType.isEmpty()) ? "0" : "1");
        encodedParams.put("extra_result_info", URLEncoder.encode(extraInfo, _encoding));
        encodedParams.put("movie_played_type", URLEncoder.encode(drmType, _encoding));
        encodedParams.put("manufacturer", URLEncoder.encode(_osInfoWrapper.getDeviceManufacturer(), _encoding));
        encodedParams.put("model", URLEncoder.encode(_osInfoWrapper.getDeviceModel(), _encoding));
        encodedParams.put("os_version", URLEncoder.encode(_osInfoWrapper.getOsVersion(), _encoding));
        encodedParams.put("app_version", URLEncoder.encode(_packageVersion.getVersion(), _encoding));
        encodedParams.put("carrier", URLEncoder.encode(_osInfoWrapper.getCarrier(), _encoding));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

      newUrl = appendParamsToUrl(url, encodedParams);
    }

    return newUrl;
  }

  private String appendParamsToUrl(String url, HashMap<String, String> params) {
    String newUrl = null;

    if (url != null) {
      StringBuilder sbUrl = new StringBuilder(url);
      // Starts the query with "?" or extends an existing one with "&", so "report?id=7" becomes
      // "report?id=7&result_code=...".
      if (url.contains("?")) {
        sbUrl.append("&");
      } else {
        sbUrl.append("?");
      }

      sbUrl.append(buildQueryParams(params));

      newUrl = sbUrl.toString();
    }

    return newUrl;
  }

  private String buildQueryParams(HashMap<String, String> params) {
    String queryParams = null;

    if (params != null) {
      // HashMap iteration order is unspecified, so the order of parameters in the URL is not
      // fixed.
      Iterator<String> iterator = params.keySet().iterator();

      StringBuilder sbQueryParams = new StringBuilder();
      while (iterator.hasNext()) {
        String key = iterator.next();
        // Values arrive already encoded, and the keys are fixed ASCII names written as they are.
        sbQueryParams.append(String.format("%s=%s", key, params.get(key)));
        // "&" goes only between pairs, so there is no trailing separator, and an empty map gives
        // an empty string.
        if (iterator.hasNext()) {
          sbQueryParams.append("&");
        }
      }

      queryParams = sbQueryParams.toString();
    }

    return queryParams;
  }
}
