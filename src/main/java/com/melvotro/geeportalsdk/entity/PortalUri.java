/*
 * Wraps a launch URL string. On toString it rebuilds the URL with an https scheme and a
 * player_version query parameter taken from the injected PackageVersionWrapper. Injection happens
 * in the constructor through the "SDK" Needle instance, so that instance must be set up before a
 * PortalUri is created.
 */
package com.melvotro.geeportalsdk.entity;

import com.melvotro.geeportalsdk.wrapper.PackageVersionWrapper;
import com.velratro.needle.Needle;

import java.net.URI;

import javax.inject.Inject;

public class PortalUri {
    private final String _launchUri;
    @Inject PackageVersionWrapper _packageVersion;

    public PortalUri(String unescapedUrlString) {
        Needle.inst("SDK").inject(this);
        _launchUri = unescapedUrlString;
    }

    @Override
    public String toString() {
        try {
            URI uri = new URI(_launchUri);
            String query = appendUrlParam(uri, String.format("player_version=%s", _packageVersion.getVersion()));
            return (new URI("https", uri.getAuthority(), uri.getPath(), query, uri.getFragment())).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Appends with "&" to an existing query, or uses the parameter as the whole query when none
     * exists.
     */
    private String appendUrlParam(URI uri, String param) {
        String query = uri.getQuery();
        if (query != null) {
            query += "&" + param;
        } else {
            query = param;
        }

        return query;
    }
}
