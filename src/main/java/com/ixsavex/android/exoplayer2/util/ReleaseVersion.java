package com.ixsavex.android.exoplayer2.util;

/**
 * The version of the SDK's player code, as GeePortal.getVersion reports it.
 */
public final class ReleaseVersion {

    private static final int MAJOR = 1;
    private static final int MINOR = 2;
    private static final int RELEASE = 3;

    private ReleaseVersion() {}

    public static int getMajor() {
        return MAJOR;
    }

    public static int getMinor() {
        return MINOR;
    }

    public static int getRelease() {
        return RELEASE;
    }
}
