/*
 * Reads the details of an available app version from JSON and checks whether that version is newer
 * than a given one. It delegates the version comparison to VersionComparer. The title,
 * description, URL and button texts are exposed only as plain getters.
 */
package com.melvotro.geeportalsdk.entity;

import com.melvotro.geeportalsdk.domain.VersionComparer;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PortalAppVersionDetails {

    @SerializedName("title")
    private String _title;

    @SerializedName("version")
    private String _version;

    @SerializedName("description")
    private String _description;

    @SerializedName("url")
    private String _url;

    @SerializedName("negative_button_text")
    private String _negativeButtonText;

    @SerializedName("positive_button_text")
    private String _positiveButtonText;

    /**
     * Any parse exception is swallowed. A null result, such as Gson gives for null or empty input,
     * is replaced by a blank instance. Callers therefore always receive an object, but any of its
     * fields may be null.
     */
    public static PortalAppVersionDetails create(String json) {
        PortalAppVersionDetails version = null;
        try {
            version = new Gson().fromJson(json, PortalAppVersionDetails.class);
        } catch (Exception ex) {}

        if (version == null) {
            version = new PortalAppVersionDetails();
        }

        return version;
    }

    /**
     * Builds a new VersionComparer from this object's version on every call. The result depends
     * entirely on that comparer's rules for the two strings.
     */
    public boolean isNewerThan(String currentVersion) {
        VersionComparer comparer = new VersionComparer(_version);
        return comparer.isNewerThan(currentVersion);
    }

    public String getTitle() {
        return _title;
    }

    public String getDescription() {
        return _description;
    }

    public String getUrl() {
        return _url;
    }

    public String getNegativeButtonText() {
        return _negativeButtonText;
    }

    public String getPositiveButtonText() {
        return _positiveButtonText;
    }

    public String getVersion() {
        return _version;
    }
}
