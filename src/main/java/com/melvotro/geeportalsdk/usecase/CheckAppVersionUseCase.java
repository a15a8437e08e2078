/*
 * Asks the portal's version-check endpoint whether a newer app version exists, sending the device
 * language and country as a query parameter, and reports the answer to an observer. runner starts
 * the API call with this object as the callback, and apiComplete or apiError then posts one
 * observer call through _mainThreadWrapper. Once a newer version has been reported, later runs
 * skip the request and report none found, so each instance announces an update at most once.
 * setObserver must be called before execute, because every outcome dereferences _observer.
 */
package com.melvotro.geeportalsdk.usecase;

import com.melvotro.geeportalsdk.api.ApiExecutor;
import com.melvotro.geeportalsdk.entity.PortalAppVersionDetails;
import com.melvotro.geeportalsdk.entity.PortalConfig;
import com.melvotro.geeportalsdk.wrapper.LocaleWrapper;
import com.melvotro.geeportalsdk.wrapper.PackageVersionWrapper;

import javax.inject.Inject;

public class CheckAppVersionUseCase extends UseCase implements ApiExecutor.Observer {

    private final ApiExecutor _apiExecutor;
    private final LocaleWrapper _localeWrapper;
    private final PackageVersionWrapper _packageVersionWrapper;

    /**
     * Set only after a newer version is reported and never cleared for this instance.
     */
    private boolean _alreadyReportedNewVersion = false;
    private Observer _observer;

    @Inject public CheckAppVersionUseCase(
        ApiExecutor apiExecutor, LocaleWrapper localeWrapper,
        PackageVersionWrapper packageVersionWrapper) {
        _apiExecutor = apiExecutor;
        _localeWrapper = localeWrapper;
        _packageVersionWrapper = packageVersionWrapper;
    }

    public CheckAppVersionUseCase setObserver(Observer observer) {
        _observer = observer;
        return this;
    }

    @Override protected void runner() {
        if (!_alreadyReportedNewVersion) {
            _apiExecutor.execute(formatApiUrl(), this);
        } else {
            informObserverOfNoNewVersion();
        }
    }

    private String formatApiUrl() {
        // Example: a version-check URI of U and a device value of X give U?language=X.
        // String.format inserts the value without any URL encoding.
        return String.format("%s?language=%s",
            new PortalConfig().getVersionCheckUri(),
            _localeWrapper.getDeviceLanguageAndCountry());
    }

    @Override public void apiComplete(int returnCode, final String returnValue) {
        // An invalid response falls through to the no-new-version report instead of being treated
        // as an error.
        if (validApiResponse(returnCode, returnValue)) {
            PortalAppVersionDetails portalVersionInfo =
                PortalAppVersionDetails.create(returnValue);
            // When isNewerThan is false, this also falls through to the no-new-version report.
            if (portalVersionInfo.isNewerThan(_packageVersionWrapper.getVersion())) {
                informObserverOfNewVersion(portalVersionInfo);
                // Setting the flag makes every later runner skip the API and report that no new
                // version was found.
                _alreadyReportedNewVersion = true;
                return;
            }
        }
        informObserverOfNoNewVersion();
    }

    private void informObserverOfNoNewVersion() {
        _mainThreadWrapper.post(new Runnable() {
            @Override public void run() {
                _observer.newerVersionNotFound();
            }
        });
    }

    private void informObserverOfNewVersion(final PortalAppVersionDetails portalVersionInfo) {
        _mainThreadWrapper.post(new Runnable() {
            @Override public void run() {
                _observer.newerVersionAvailable(portalVersionInfo.getTitle(),
                    portalVersionInfo.getDescription(),
                    portalVersionInfo.getUrl(),
                    portalVersionInfo.getPositiveButtonText(),
                    portalVersionInfo.getNegativeButtonText());
            }
        });
    }

    /**
     * A failed request is reported as no newer version, which is the same outcome the observer
     * sees for an invalid response.
     */
    @Override public void apiError(Exception e) {
        informObserverOfNoNewVersion();
    }

    private boolean validApiResponse(int code, String value) {
        // Any return code below 300 with a non-null body counts as valid. For example, 200 with a
        // body passes, while 404, or 200 with a null body, does not.
        return code < 300 && value != null;
    }

    public interface Observer {
        void newerVersionAvailable(String title, String description, String url,
            String positiveButtonText, String negativeButtonText);

        void newerVersionNotFound();
    }
}
