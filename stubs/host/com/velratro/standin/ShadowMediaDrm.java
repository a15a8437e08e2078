/*
 * Stand-in (stubs/) for the device's DRM module, android.media.MediaDrm, whose native calls
 * Robolectric leaves empty: a Robolectric shadow (registered in robolectric.properties) that
 * opens sessions, makes key requests that carry the given init data, stores an offline licence
 * under a new keySetId in provideKeyResponse, and accepts a release for a stored keySetId.
 */
package com.velratro.standin;

import android.media.MediaDrm;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    private static final AtomicInteger ids = new AtomicInteger();
    /** The device's stored offline licences, by keySetId. */
    private static final Map<String, byte[]> storedLicences = new ConcurrentHashMap<>();

    /** The ids of the open sessions. */
    private final Set<String> _sessions = ConcurrentHashMap.newKeySet();

    @Implementation
    protected void __constructor__(UUID uuid) {}

    @Implementation
    protected byte[] openSession() {
        String sessionId = "session-" + ids.incrementAndGet();
        _sessions.add(sessionId);
        return sessionId.getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected void closeSession(byte[] sessionId) {
        _sessions.remove(text(sessionId));
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
            HashMap<String, String> optionalParameters) {
        boolean release = keyType == MediaDrm.KEY_TYPE_RELEASE;
        if (release ? !storedLicences.containsKey(text(scope)) : !_sessions.contains(text(scope))) {
            throw new IllegalStateException("No open session or stored licence for this scope");
        }
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        ReflectionHelpers.setField(request, "mData", release ? scope : init);
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        return request;
    }

    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) {
        if (_sessions.contains(text(scope))) {
            String keySetId = "keyset-" + ids.incrementAndGet();
            storedLicences.put(keySetId, response);
            return keySetId.getBytes(StandardCharsets.UTF_8);
        }
        if (storedLicences.remove(text(scope)) == null) {
            throw new IllegalStateException("No open session or stored licence for this scope");
        }
        return null;
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
