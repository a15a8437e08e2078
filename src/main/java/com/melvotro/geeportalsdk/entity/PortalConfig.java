/*
 * Both fields are static, so every instance shares one base URL and one full URL. A setter called
 * on any instance changes what all other instances return.
 */
package com.melvotro.geeportalsdk.entity;

public class PortalConfig {
    private static String PaFullUrl;
    private static String _baseUrl = "http://portal.example/";

    /**
     * Built from the current base URL, so it follows any later change made through
     * setDefaultPortalUrl.
     */
    public String getVersionCheckUri() {
        return  _baseUrl + "airtimeandroid.json";
    }

    public String getDefaultPortalUrl(){return  _baseUrl;}

    public void setDefaultPortalUrl(String portalUrl, String pafullurl) {
        setPaFullUrl(pafullurl);
        if (portalUrl == null || portalUrl.equals("")) return;

        _baseUrl = portalUrl;

        if (_baseUrl == null) return;

        if(!_baseUrl.endsWith("/")) {
            _baseUrl = _baseUrl + "/";
        }
        if(!_baseUrl.startsWith("http")){
            _baseUrl = "http://" + _baseUrl;
        }
    }

    public void setPaFullUrl(String pafullurl){
         // Stores an empty string as null, so getPaFullUrl returns null for both empty and null
         // input.
         PaFullUrl = pafullurl != null && pafullurl.equals("") ? null : pafullurl;
    }

    public String getPaFullUrl(){return PaFullUrl;}
}
