/*
 * Decides whether the device can reach the portal and reports the result to one observer as
 * connected or disconnected. A network-change event, or a direct call to checkPortalConnection,
 * hands a check to the async task wrapper. When the device is connected and on Wi-Fi, that check
 * requests the portal's version-check URI through the API executor; otherwise it reports
 * disconnected at once. The executor answers through apiComplete or apiError, and each outcome is
 * posted through the main-thread wrapper before the observer is called. setObserver must come
 * before any direct check, because the posted callbacks call the observer without a null test.
 */
package com.melvotro.geeportalsdk.domain;

import android.util.Log;

import com.melvotro.geeportalsdk.api.ApiExecutor;
import com.melvotro.geeportalsdk.entity.PortalAppVersionDetails;
import com.melvotro.geeportalsdk.entity.PortalConfig;
import com.melvotro.geeportalsdk.wrapper.AsyncTaskWrapper;
import com.melvotro.geeportalsdk.wrapper.MainThreadWrapper;
import com.melvotro.geeportalsdk.wrapper.NetworkStateReceiver;
import com.melvotro.geeportalsdk.wrapper.NetworkStateWrapper;

import javax.inject.Inject;

public class NetworkStateMonitor implements NetworkStateReceiver.Observer, ApiExecutor.Observer {
    private static final String TAG = "GeeAirtimePlayerSDK";

    private final NetworkStateWrapper _networkStateWrapper;
    private final AsyncTaskWrapper _asyncTaskWrapper;
    private final MainThreadWrapper _mainThreadWrapper;
    private final PortalConfig _portalConfig;
    private final ApiExecutor _apiExecutor;

    private Observer _observer;
    private NetworkStateReceiver _networkStateReceiver;

    @Inject
    public NetworkStateMonitor(
            NetworkStateWrapper networkStateWrapper,
            NetworkStateReceiver networkStateReceiver,
            AsyncTaskWrapper asyncTaskWrapper,
            MainThreadWrapper mainThreadWrapper,
            ApiExecutor apiExecutor,
            PortalConfig portalConfig) {

        this._networkStateWrapper = networkStateWrapper;
        this._networkStateReceiver = networkStateReceiver;
        // The monitor subscribes itself here, so network events reach networkStateChanged as soon
        // as startMonitoring runs, even before an observer is set.
        this._networkStateReceiver.setObserver(this);
        this._asyncTaskWrapper = asyncTaskWrapper;
        this._mainThreadWrapper = mainThreadWrapper;
        this._apiExecutor = apiExecutor;
        this._portalConfig = portalConfig;
    }


    public NetworkStateMonitor setObserver(Observer observer) {
        this._observer = observer;
        return this;
    }

    public void startMonitoring() {
        _networkStateReceiver.startMonitoring();
    }

    public void stopMonitoring() {
        if (_networkStateReceiver == null) {
            Log.e(TAG, "_networkStateReceiver == null, so returning from here ... ");
            return;
        }
        _networkStateReceiver.stopMonitoring();
    }

    @Override
    public void networkStateChanged() {
        // Events that arrive before setObserver are dropped rather than checked, so nothing is
        // posted to a missing observer.
        if (this._observer == null) {
            return;
        }

        checkPortalConnection();
    }

    public void checkPortalConnection() {
        this._asyncTaskWrapper.execute(new AsyncTaskWrapper.Callback() {
            @Override
            public void doInBackground() {
                // Both conditions are needed: a connection other than Wi-Fi counts as disconnected
                // without any request being made.
                if (_networkStateWrapper.isConnected() && _networkStateWrapper.onWifi()) {
                    attemptToGetVersionCheckJson();
                    return;
                }

                wifiDisconnected();
            }
        });
    }

    private void attemptToGetVersionCheckJson() {
        this._apiExecutor.execute(this._portalConfig.getVersionCheckUri(), this);
    }

    @Override
    public void apiComplete(int statusCode, String json) {
        // Success needs both a passing status and a parsed version; any other reply, like the
        // executor's error path, ends as disconnected.
        if (this.isValidJsonResponse(statusCode, json)) {
            this.wifiConnected();
            return;
        }

        this.wifiDisconnected();
    }

    private boolean isValidJsonResponse(int statusCode, String json) {
        // Any status up to 399 passes, so 200 and 302 both count, while 404 or 500 fail before the
        // JSON is parsed. The version must then be non-null and non-empty.
        return statusCode <= 399
                && PortalAppVersionDetails.create(json).getVersion() != null
                && !PortalAppVersionDetails.create(json).getVersion().isEmpty();
    }

    @Override
    public void apiError(Exception ex) {
        wifiDisconnected();
    }

    private void wifiDisconnected() {
        _mainThreadWrapper.post(new Runnable() {
            @Override
            public void run() {
                _observer.portalWifiDisconnected();
            }
        });
    }

    private void wifiConnected() {
        _mainThreadWrapper.post(new Runnable() {
            @Override
            public void run() {
                _observer.portalWifiConnected();
            }
        });
    }


    public interface Observer {
        void portalWifiDisconnected();

        void portalWifiConnected();
    }
}
