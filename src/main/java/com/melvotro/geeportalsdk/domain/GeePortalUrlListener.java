/*
 * Receives the portal URL asked for through GeePortal.getPortalUrl; MainActivity opens it in
 * PortalActivity.
 */
package com.melvotro.geeportalsdk.domain;

public interface GeePortalUrlListener {
    void onPortalUrl(String portalUrl);
}
