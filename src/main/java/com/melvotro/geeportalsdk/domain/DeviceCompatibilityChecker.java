/*
 * Checks whether the cached current movie asks for a device compatibility check. If it does, it
 * builds a report URL and a return URL, both carrying the same playback details, and hands them to
 * the observer. Callers chain setObserver and setDetails before execute. The details stay in
 * fields and are reused by later execute calls.
 */
package com.melvotro.geeportalsdk.domain;

import com.melvotro.geeportalsdk.entity.MovieDetails;

import javax.inject.Inject;

public class DeviceCompatibilityChecker {
  private final CompatibilityUrlFormatter _compatibilityUrlFormatter;
  private final MovieCache _movieCache;
  private Observer _observer;
  private String _playbackExceptionType;
  private String _playbackExeceptionMessage;
  private String _drmType;

  @Inject
  public DeviceCompatibilityChecker(CompatibilityUrlFormatter compatibilityUrlFormatter, MovieCache movieCache) {
    _compatibilityUrlFormatter = compatibilityUrlFormatter;
    _movieCache = movieCache;
  }

  public DeviceCompatibilityChecker setObserver(Observer observer) {
    this._observer = observer;
    return this;
  }

  public DeviceCompatibilityChecker setDetails(
    String playbackExceptionType,
    String playbackExeceptionMessage,
    String drmType) {
    this._playbackExceptionType = playbackExceptionType;
    this._playbackExeceptionMessage = playbackExeceptionMessage;
    this._drmType = drmType;
    return this;
  }

  public void execute() {
    MovieDetails currentMovie = _movieCache.getCurrentMovie();

    // A missing current movie is treated the same as a movie without the check flag.
    if (currentMovie != null && currentMovie.getIsCompatibilityCheck()) {
      // The exception type must be non-null on this path, because the formatter calls isEmpty on
      // it.
      String compatibilityUrl = _compatibilityUrlFormatter
        .formatUrl(currentMovie.getDccReportUrl(),
          _playbackExceptionType,
          _playbackExeceptionMessage,
          _drmType);

      String returnUrl = _compatibilityUrlFormatter
        .formatUrl(getReturnUrl(currentMovie),
          _playbackExceptionType,
          _playbackExeceptionMessage,
          _drmType);

      // Either URL is null when its base URL is null.
      _observer.isDccCheckWithUrls(compatibilityUrl, returnUrl);
    } else {
      _observer.isNotDccCheck();
    }
  }

  private String getReturnUrl(MovieDetails currentMovie) {
    String returnUrl = currentMovie.getReturnUrl();
    // Falls back to the portal base URL when the movie has no return URL.
    if (returnUrl == null) {
      returnUrl = currentMovie.getPortalBaseUrl();
    }
    return returnUrl;
  }

  public interface Observer {
    void isNotDccCheck();

    void isDccCheckWithUrls(String compatibilityUrl, String returnUrl);
  }
}
