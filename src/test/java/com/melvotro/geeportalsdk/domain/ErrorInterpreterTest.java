/*
 * Checks how ErrorInterpreter turns an error code and its description into the message a user
 * sees. Each known code maps to a string resource whatever the description, an unknown code comes
 * back as "code: description", and the classic DRM code gets the device-not-supported message only
 * when its description is Error 2006. Expected strings are read through the same
 * StringResourceWrapper that the interpreter uses.
 */
package com.melvotro.geeportalsdk.domain;

import static org.junit.Assert.assertEquals;

import com.melvotro.geeportalsdk.R;
import com.melvotro.geeportalsdk.wrapper.StringResourceWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorInterpreterTest {
    private final StringResourceWrapper _strings = new StringResourceWrapper(RuntimeEnvironment.getApplication());
    private final ErrorInterpreter _interpreter = new ErrorInterpreter(_strings);

    @Test
    public void givesEachErrorCodeItsMessage() {
        // Pairs each code with its expected resource; several codes share one resource, such as
        // unknown_error for three codes and buffer_error for two.
        Object[][] messages = {
            {"NO_WIFI_CONNECTION_ERROR", R.string.no_wifi_connection},
            {"GEE_SDK_CRYPTO_EXCEPTION", R.string.crypto_error},
            {"GEE_SDK_AUDIO_TRACK_INITIALIZE_EXCEPTION", R.string.audio_sink_init_error},
            {"GEE_SDK_AUDIO_TRACK_WRITE_FAILED_ERROR", R.string.audio_sink_write_error},
            {"GEE_SDK_DECODER_INITIALIZATION_FAILED", R.string.decoder_init_error},
            {"GEE_SDK_LICENCE_KEY_EXPIRED", R.string.Key_expired_error},
            {"GEE_SDK_ILLEGAL_STATE_EXCEPTION_MEDIA_NOT_SUPPORT_UUID", R.string.drm_session_error},
            {"GEE_SDK_NOT_PROVISIONED_EXCEPTION", R.string.device_not_provisioned_error},
            {"GEE_SDK_DRM_SESSION_MANAGER_ERROR", R.string.drm_session_error},
            {"GEE_SDK_LOAD_TIME_IO_EXCEPTION", R.string.buffer_error},
            {"GEE_SDK_UNSUPPORTED_DRM_EXCEPTION", R.string.drm_not_supported_error},
            {"GEE_SDK_RENDERER_IO_EXCEPTION", R.string.unknown_error},
            {"GEE_SDK_RENDERER_ILLEGAL_STATE_EXCEPTION", R.string.unknown_error},
            {"GEE_SDK_RENDERER_DECODER_QUERY_EXCEPTION", R.string.decoder_query_error},
            {"GEE_SDK_LOAD_TIME_PLAYER_FAILED", R.string.buffer_error},
            {"GEE_SDK_DEVICE_IS_ROOTED_EXCEPTION", R.string.rooted_device_error},
            {"GEE_SDK_AUDIO_TRACK_UNDER_RUN", R.string.audio_underrun_error},
            {"GEE_SDK_UNKNOWN_ERROR", R.string.unknown_error},
        };
        for (Object[] message : messages) {
            // The code is the assertion message, so a failure names the code; the "details"
            // description never appears in the expected text.
            assertEquals((String) message[0], _strings.getString((Integer) message[1]),
                _interpreter.translate((String) message[0], "details"));
        }
    }

    @Test
    public void showsAnUnknownCodeWithItsDescription() {
        // For a code with no mapping the result is the code, a colon and a space, then the
        // description.
        assertEquals("SOME_NEW_ERROR: it broke", _interpreter.translate("SOME_NEW_ERROR", "it broke"));
    }

    @Test
    public void givesDeviceNotSupportedForTheClassicDrmError2006Only() {
        assertEquals(_strings.getString(R.string.device_not_supported),
            _interpreter.translate("WvClassicDrm", "Error 2006: rights not installed"));
        // Any other classic DRM error falls back to the code-and-description form, e.g.
        // "WvClassicDrm: Error 2003: license expired".
        assertEquals("WvClassicDrm: Error 2003: license expired", _interpreter.translate("WvClassicDrm", "Error 2003: license expired"));
        // With only the code given, the description is null and is printed as "null".
        assertEquals("WvClassicDrm: null", _interpreter.translate("WvClassicDrm"));
    }
}
