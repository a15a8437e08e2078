/*
 * Holds the playback details for one movie. Gson fills it from JSON using the SerializedName keys,
 * and the DbField column names store it as a table row. Getters read the values back. The Widevine
 * asset URL is not stored: it is built on each call from the stored asset URL. The subtitle
 * language falls back to the closed-captioning language. Setting a positive playback position also
 * raises the played-at-least-once flag, and only the explicit setter lowers it again.
 */
package com.melvotro.geeportalsdk.entity;

import com.melvotro.geedb.BaseModel;
import com.melvotro.geedb.DbField;
import com.melvotro.geedb.DbModel;
import com.google.gson.annotations.SerializedName;

import java.net.URI;
import java.net.URISyntaxException;

@DbModel(table_name = "MovieDetails")
public class MovieDetails extends BaseModel {

    /**
     * This one stored URL backs both getClassicAssetUrl and the rewritten getWidevineAssetUrl.
     */
    @DbField(name = "assetUrl")
    @SerializedName("asseturl")
    private String _assetUrl;

    @DbField(name = "returnUrl")
    @SerializedName("returnurl")
    private String _returnUrl;

    @DbField(name="licenseUrl")
    @SerializedName("licenseurl")
    private String _licenseUrl;

    @DbField(name="closedCaptionUrl")
    @SerializedName("ccurl")
    private String _closedCaptionUrl;

    @DbField(name="modularAssetUrl")
    @SerializedName("modular_asset_url")
    private String _modularAssetUrl;

    @DbField(name="modularLicenseUrl")
    @SerializedName("modular_licenseurl")
    private String _modularLicenseUrl;

    /**
     * Holds milliseconds, as the setter's parameter shows. It has no SerializedName, so Gson maps
     * it only under the field's own name, "_playbackPosition"; the same holds for the played flag
     * below.
     */
    @DbField(name="playbackPosition")
    private long _playbackPosition;

    @DbField(name="clientId")
    @SerializedName("clientid")
    private String _clientId;

    @DbField(name="portal")
    @SerializedName("portal")
    private String _portal;

    @DbField(name="portalBaseUrl")
    @SerializedName("portal_base_url")
    private String _portalBaseUrl;

    @DbField(name="paBaseUrl")
    @SerializedName("pa_base_url")
    private String _paBaseUrl;

    @DbField(name="compatibilityCheck")
    @SerializedName("compatibility_check")
    private boolean _isCompatibilityCheck;

    @DbField(name="dccReportUrl")
    @SerializedName("dcc_report_url")
    private String _dccReportUrl;

    @DbField(name="playedAtLeastOnce")
    private boolean _hasPlayedAtLeastOnce;

    @DbField(name="defaultLanguage")
    @SerializedName("default_language")
    private String _defaultLanguage;

    @DbField(name="subtitleLanguage")
    @SerializedName("subtitle_language")
    private String _subtitleLanguage;

    @DbField(name="closedCaptioningLanguage")
    @SerializedName("closed_captioning_language")
    private String _closedCaptioningLanguage;

    public String getWidevineAssetUrl() {
        try {
            String widevinePrefix = "widevine";
            URI uri = new URI(_assetUrl);
            URI widevineUri = new URI(widevinePrefix, uri.getSchemeSpecificPart(), null);
            return widevineUri.toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return "INVALID URL";
    }

    public String getClassicAssetUrl() {
        return _assetUrl;
    }

    public String getReturnUrl() { return _returnUrl; }

    public String getLicenseUrl() { return _licenseUrl; }

    public String getClosedCaptionUrl() { return _closedCaptionUrl; }

    public String getModularAssetUrl() { return _modularAssetUrl; }

    public String getModularLicenseUrl() { return _modularLicenseUrl; }

    /**
     * Only a positive position sets the flag. Zero or a negative value leaves the flag unchanged,
     * so seeking back to 0 after playing does not clear it.
     */
    public void setPlaybackPosition(long positionInMilliseconds) {
        _playbackPosition = positionInMilliseconds;
        if (_playbackPosition > 0) {
            _hasPlayedAtLeastOnce = true;
        }
    }

    public long getPlaybackPosition() { return _playbackPosition; }

    public String getClientId() { return _clientId; }

    public String getPortal() { return _portal; }

    public String getPortalBaseUrl() { return _portalBaseUrl; }

    public String getPaBaseUrl() { return _paBaseUrl; }

    public String getDccReportUrl() { return _dccReportUrl; }

    public boolean getIsCompatibilityCheck() { return _isCompatibilityCheck; }

    public boolean getHasPlayedAtLeastOnce() { return _hasPlayedAtLeastOnce; }

    public String getDefaultLanguage() { return _defaultLanguage; }

    /**
     * A null or empty subtitle language makes this return the closed-captioning language, which
     * may itself be null.
     */
    public String getSubtitleLanguage() {
        if(_subtitleLanguage != null && !_subtitleLanguage.isEmpty()) {
            return _subtitleLanguage;
        } else {
            return _closedCaptioningLanguage;
        }
    }

    /**
     * This is the only place the played flag is set to false.
     */
    public void setHasPlayedAtLeastOnce(boolean hasPlayedAtLeastOnce) {
        _hasPlayedAtLeastOnce = hasPlayedAtLeastOnce;
    }
}
