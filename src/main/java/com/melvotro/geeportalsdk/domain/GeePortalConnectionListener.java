package com.melvotro.geeportalsdk.domain;

/**
 * The application's listener for the portal Wi-Fi state and the app version check.
 */
public interface GeePortalConnectionListener {
    void onPortalWifiConnected();

    void onPortalWifiDisconnected();

    void newerVersionAvailable(String versionName, String versionCode, String url, String releaseNotes, String status);

    void newerVersionNotFound();
}
