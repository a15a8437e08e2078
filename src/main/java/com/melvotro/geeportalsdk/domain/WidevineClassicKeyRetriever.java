/*
 * Wraps Android's DrmManagerClient for Widevine classic assets. init creates the client and
 * attaches listeners that forward installed-rights events and every DRM error to one observer.
 * acquireRights then builds a rights request and fetches and processes its DRM info, while
 * checkRightsStatus asks whether rights exist for an asset. init must run before either method,
 * since both use the client it creates.
 */
package com.melvotro.geeportalsdk.domain;

import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.util.Log;

import java.util.EventListener;

import javax.inject.Inject;

public class WidevineClassicKeyRetriever {
    public static String WIDEVINE_MIME_TYPE = "video/wvm";
    private final Context _context;
    private DrmManagerClient _drmManagerClient;

    private Observer _eventListener;

    @Inject
    public WidevineClassicKeyRetriever(Context context) {
        _context = context;
    }

    public void init(Observer observer) {
        _drmManagerClient = new DrmManagerClient(_context);
        _eventListener = observer;
        attachListeners();
    }

    private void attachListeners() {
        _drmManagerClient.setOnInfoListener(new DrmManagerClient.OnInfoListener() {
            @Override
            public void onInfo(DrmManagerClient client, DrmInfoEvent event) {
                // Only rights-installed events reach the observer; other info event types are
                // dropped.
                if (event.getType() == DrmInfoEvent.TYPE_RIGHTS_INSTALLED) {
                    Log.d("WideVineDrm", "DRM Rights installed");
                    _eventListener.onDrmRightsInstalled();
                }
            }
        });

        _drmManagerClient.setOnErrorListener(new DrmManagerClient.OnErrorListener() {
            @Override
            public void onError(DrmManagerClient client, DrmErrorEvent event) {
                _eventListener.onDrmError(event.getType(), event.getMessage());
            }
        });
    }

    public DrmInfoRequest acquireRights(String wvAssetUrl, String drmServerUri, String deviceId, String clientId, String portal) {
        DrmInfoRequest drmInfoRequest;
        DrmInfo drmInfo;

        drmInfoRequest = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, WIDEVINE_MIME_TYPE);

        // The device and client ids are optional and left out when null; the license type is
        // always "1".
        drmInfoRequest.put("WVDRMServerKey", drmServerUri);
        drmInfoRequest.put("WVAssetURIKey", wvAssetUrl);
        drmInfoRequest.put("WVPortalKey", portal);
        if (deviceId != null) {
            drmInfoRequest.put("WVDeviceIDKey", deviceId);
        }

        if (clientId != null) {
            drmInfoRequest.put("WVClientIDKey", clientId);
        }
        drmInfoRequest.put("WVLicenseTypeKey", "1");
        drmInfo = _drmManagerClient.acquireDrmInfo(drmInfoRequest);

        // A null DrmInfo is reported with code -500 and the method returns null, so callers must
        // check for null before using the request.
        if (drmInfo == null) {
            _eventListener.onDrmError(-500, "AcquireDrmInfo return null");
            return null;
        }

        // process drmInfo
        int drmProcessStatus = _drmManagerClient.processDrmInfo(drmInfo);

        // A non-zero process status is reported to the observer, but the request is still
        // returned, so a non-null result does not prove the rights were installed.
        if (drmProcessStatus != DrmManagerClient.ERROR_NONE) {
            _eventListener.onDrmError(drmProcessStatus, "processDrmInfo status onPlaybackError");
        }

        return drmInfoRequest;
    }

    public int checkRightsStatus(String wvAssetUrl, String wvDrmServerKey, String clientId) {
        DrmInfoRequest drmInfoRequest = getDrmInfoRequest(wvAssetUrl, wvDrmServerKey, clientId);
        // The DrmInfo returned here is discarded; the result is the DrmStore.RightsStatus value
        // the client gives for the asset URL.
        _drmManagerClient.acquireDrmInfo(drmInfoRequest);
        return _drmManagerClient.checkRightsStatus(wvAssetUrl);
    }

    public DrmInfoRequest getDrmInfoRequest(String wvAssetUrl, String wvDrmServerKey, String clientId) {
        DrmInfoRequest drmInfoRequest;
        drmInfoRequest = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, WIDEVINE_MIME_TYPE);
        drmInfoRequest.put("WVDRMServerKey", wvDrmServerKey);
        drmInfoRequest.put("WVAssetURIKey", wvAssetUrl);
        // Unlike acquireRights, this request puts the client id under the portal key and sets no
        // device, client or license-type entries.
        drmInfoRequest.put("WVPortalKey", clientId);
        return drmInfoRequest;
    }

    public interface Observer extends EventListener {
        void onDrmError(int type, String message);

        void onDrmRightsInstalled();
    }

}
