/*
 * Maps playback error codes to user-facing strings from Android resources. If no code matches, it
 * shows the raw code and description instead. Each call first logs the pair at error level. Codes
 * are compared exactly in a fixed if-chain, and the first match wins.
 */
package com.melvotro.geeportalsdk.domain;

import android.util.Log;

import com.melvotro.geeportalsdk.R;
import com.melvotro.geeportalsdk.wrapper.StringResourceWrapper;

import javax.inject.Inject;

public class ErrorInterpreter {
  /**
   * Public, unlike the other codes, which are private to this class.
   */
  public static final String NO_WIFI_CONNECTION_ERROR = "NO_WIFI_CONNECTION_ERROR";
  /**
   * Matches only when the description contains "Error 2006"; any other description under this code
   * takes the fallback format.
   */
  private static final String WIDVINE_CLASSIC_DRM = "WvClassicDrm";
  private static final String GEE_SDK_CRYPTO_EXCEPTION = "GEE_SDK_CRYPTO_EXCEPTION";
  private static final String GEE_SDK_AUDIO_TRACK_INITIALIZE_EXCEPTION = "GEE_SDK_AUDIO_TRACK_INITIALIZE_EXCEPTION";
  private static final String GEE_SDK_AUDIO_TRACK_WRITE_FAILED_ERROR = "GEE_SDK_AUDIO_TRACK_WRITE_FAILED_ERROR";
  private static final String GEE_SDK_DECODER_INITIALIZATION_FAILED = "GEE_SDK_DECODER_INITIALIZATION_FAILED";
  private static final String GEE_SDK_LICENCE_KEY_EXPIRED = "GEE_SDK_LICENCE_KEY_EXPIRED";
  private static final String GEE_SDK_ILLEGAL_STATE_EXCEPTION_MEDIA_NOT_SUPPORT_UUID = "GEE_SDK_ILLEGAL_STATE_EXCEPTION_MEDIA_NOT_SUPPORT_UUID";
  private static final String GEE_SDK_NOT_PROVISIONED_EXCEPTION = "GEE_SDK_NOT_PROVISIONED_EXCEPTION";
  private static final String GEE_SDK_DRM_SESSION_MANAGER_ERROR = "GEE_SDK_DRM_SESSION_MANAGER_ERROR";
  private static final String GEE_SDK_LOAD_TIME_IO_EXCEPTION = "GEE_SDK_LOAD_TIME_IO_EXCEPTION";
  private static final String GEE_SDK_UNSUPPORTED_DRM_EXCEPTION = "GEE_SDK_UNSUPPORTED_DRM_EXCEPTION";
  private static final String GEE_SDK_RENDERER_IO_EXCEPTION = "GEE_SDK_RENDERER_IO_EXCEPTION";
  private static final String GEE_SDK_RENDERER_ILLEGAL_STATE_EXCEPTION = "GEE_SDK_RENDERER_ILLEGAL_STATE_EXCEPTION";
  private static final String GEE_SDK_RENDERER_DECODER_QUERY_EXCEPTION = "GEE_SDK_RENDERER_DECODER_QUERY_EXCEPTION";
  private static final String GEE_SDK_LOAD_TIME_PLAYER_FAILED = "GEE_SDK_LOAD_TIME_PLAYER_FAILED";
  private static final String GEE_SDK_DEVICE_IS_ROOTED_EXCEPTION = "GEE_SDK_DEVICE_IS_ROOTED_EXCEPTION";
  private static final String GEE_SDK_AUDIO_TRACK_UNDER_RUN = "GEE_SDK_AUDIO_TRACK_UNDER_RUN";
  private static final String GEE_SDK_UNKNOWN_ERROR = "GEE_SDK_UNKNOWN_ERROR";
  /**
   * Resolves resource ids to display text.
   */
  private final StringResourceWrapper _stringResource;

  @Inject
  public ErrorInterpreter(StringResourceWrapper stringResource) {
    _stringResource = stringResource;
  }

  public String translate(String errorCode, String errorDescription) {
    // Logging comes before the lookup, so every call is logged, including calls with unknown
    // codes.
    Log.e("ERROR", errorCode + " : " + errorDescription);

    // errorCode must be non-null because equals is called on it; the description may be null.
    if (errorCode.equals(NO_WIFI_CONNECTION_ERROR)) {
      return _stringResource.getString(R.string.no_wifi_connection);
    } else if (errorCode.equals(WIDVINE_CLASSIC_DRM) && errorDescription != null && errorDescription.contains("Error 2006")) {
      return _stringResource.getString(R.string.device_not_supported);
    } else if (errorCode.equals(GEE_SDK_CRYPTO_EXCEPTION)) {
      return _stringResource.getString(R.string.crypto_error);
    } else if (errorCode.equals(GEE_SDK_AUDIO_TRACK_INITIALIZE_EXCEPTION)) {
      return _stringResource.getString(R.string.audio_sink_init_error);
    } else if (errorCode.equals(GEE_SDK_AUDIO_TRACK_WRITE_FAILED_ERROR)) {
      return _stringResource.getString(R.string.audio_sink_write_error);
    } else if (errorCode.equals(GEE_SDK_DECODER_INITIALIZATION_FAILED)) {
      return _stringResource.getString(R.string.decoder_init_error);
    } else if (errorCode.equals(GEE_SDK_LICENCE_KEY_EXPIRED)) {
      return _stringResource.getString(R.string.Key_expired_error);
    } else if (errorCode.equals(GEE_SDK_ILLEGAL_STATE_EXCEPTION_MEDIA_NOT_SUPPORT_UUID)) {
      // Shares the drm_session_error text with GEE_SDK_DRM_SESSION_MANAGER_ERROR.
      return _stringResource.getString(R.string.drm_session_error);
    } else if (errorCode.equals(GEE_SDK_NOT_PROVISIONED_EXCEPTION)) {
      return _stringResource.getString(R.string.device_not_provisioned_error);
    } else if (errorCode.equals(GEE_SDK_DRM_SESSION_MANAGER_ERROR)) {
      return _stringResource.getString(R.string.drm_session_error);
    } else if (errorCode.equals(GEE_SDK_LOAD_TIME_IO_EXCEPTION)) {
      // Same buffer_error text as GEE_SDK_LOAD_TIME_PLAYER_FAILED.
      return _stringResource.getString(R.string.buffer_error);
    } else if (errorCode.equals(GEE_SDK_UNSUPPORTED_DRM_EXCEPTION)) {
      return _stringResource.getString(R.string.drm_not_supported_error);
    } else if (errorCode.equals(GEE_SDK_RENDERER_IO_EXCEPTION)) {
      // Renderer IO and renderer illegal-state errors show the same unknown_error text as
      // GEE_SDK_UNKNOWN_ERROR.
      return _stringResource.getString(R.string.unknown_error);
    } else if (errorCode.equals(GEE_SDK_RENDERER_ILLEGAL_STATE_EXCEPTION)) {
      return _stringResource.getString(R.string.unknown_error);
    } else if (errorCode.equals(GEE_SDK_RENDERER_DECODER_QUERY_EXCEPTION)) {
      return _stringResource.getString(R.string.decoder_query_error);
    } else if (errorCode.equals(GEE_SDK_LOAD_TIME_PLAYER_FAILED)) {
      return _stringResource.getString(R.string.buffer_error);
    } else if (errorCode.equals(GEE_SDK_DEVICE_IS_ROOTED_EXCEPTION)) {
      // Rooted-device detection gets its own message, separate from the DRM errors.
      return _stringResource.getString(R.string.rooted_device_error);
    } else if (errorCode.equals(GEE_SDK_AUDIO_TRACK_UNDER_RUN)) {
      return _stringResource.getString(R.string.audio_underrun_error);
    } else if (errorCode.equals(GEE_SDK_UNKNOWN_ERROR)) {
      return _stringResource.getString(R.string.unknown_error);
    } else {
      // Unrecognised codes are shown raw: ("X_FAIL", "boom") gives "X_FAIL: boom", and a null
      // description prints as "null".
      return String.format("%s: %s", errorCode, errorDescription);
    }
  }

  /**
   * Passes a null description, so WvClassicDrm always falls through to the fallback and gives
   * "WvClassicDrm: null".
   */
  public String translate(String errorCode) {
    return translate(errorCode, null);
  }
}
