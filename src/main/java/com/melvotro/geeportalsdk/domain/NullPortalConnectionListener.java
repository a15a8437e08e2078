package com.melvotro.geeportalsdk.domain;

/**
 * The connection listener that GeePortal holds while the application has none registered.
 */
public class NullPortalConnectionListener implements GeePortalConnectionListener {
    @Override
    public void onPortalWifiConnected() {
    }

    @Override
    public void onPortalWifiDisconnected() {
    }

    @Override
    public void newerVersionAvailable(String versionName, String versionCode, String url, String releaseNotes, String status) {
    }

    @Override
    public void newerVersionNotFound() {
    }
}
