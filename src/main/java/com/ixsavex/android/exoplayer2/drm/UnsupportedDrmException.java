package com.ixsavex.android.exoplayer2.drm;

/**
 * Thrown when the device's DRM module cannot be used for a scheme.
 */
public final class UnsupportedDrmException extends Exception {

    /** The scheme is not supported by the device. */
    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    /** The DRM module could not be instantiated. */
    public static final int REASON_INSTANTIATION_ERROR = 2;

    public final int reason;

    public UnsupportedDrmException(int reason, Exception cause) {
        super(cause);
        this.reason = reason;
    }
}
