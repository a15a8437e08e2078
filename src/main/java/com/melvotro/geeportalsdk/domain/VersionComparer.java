/*
 * Compares dotted numeric version strings part by part and reports whether the stored version is
 * strictly newer than another.
 */
package com.melvotro.geeportalsdk.domain;

public class VersionComparer {
    private String[] _versionParts;

    public VersionComparer(String version) {
        if (version != null) {
            this._versionParts = version.split("\\.");
        }
    }

    public boolean isNewerThan(String otherVersion) {
        try {
            String[] otherVersionParts = otherVersion.split("\\.");
            // For "1.10" against "1.9", 9 < 10 gives true, and equal parts move on to the next. If
            // the other is shorter, as "1.2.1" against "1.2", the result is false. A null version
            // or a non-numeric part throws and ends as false.
            for (int i = 0; i < _versionParts.length; i++) {
                if (i >= otherVersionParts.length) {
                    return false;
                }

                if (Integer.parseInt(otherVersionParts[i]) < Integer.parseInt(_versionParts[i])) {
                    return true;
                }
                if (Integer.parseInt(otherVersionParts[i]) > Integer.parseInt(_versionParts[i])) {
                    return false;
                }
            }
        }
        catch (Exception ex) {
            // Do nothing
        }
        return false;
    }

}
