/*
 * Chooses the Widevine classic or modular asset of a movie from the OS API level and the asset
 * URLs present, then reports the choice to its Observer. setMovieDetails also points the websocket
 * connection at the movie's PA URL through the GeePortal singleton, so GeePortal.initialise must
 * have run first. When no usable asset exists, DeviceCompatibilityChecker is consulted, and its
 * callbacks become either a DCC result or error 2. The expected order is setObserver,
 * setMovieDetails, then execute.
 */
package com.melvotro.geeportalsdk.domain;

import com.melvotro.geeportalsdk.R;
import com.melvotro.geeportalsdk.entity.MovieDetails;
import com.melvotro.geeportalsdk.entity.PortalConfig;
import com.melvotro.geeportalsdk.entity.Settings;
import com.melvotro.geeportalsdk.wrapper.OsInfoWrapper;
import com.melvotro.geeportalsdk.wrapper.StringResourceWrapper;

import javax.inject.Inject;

/**
 * Selects the appropriate movie format to launch
 */
public class MovieSelector implements DeviceCompatibilityChecker.Observer {

    public static final int JELLYBEAN = 18;
    public static final int MARSHMALLOW = 23;

    private final Settings _settings;
    private final OsInfoWrapper _osInfo;
    private final StringResourceWrapper _stringResource;
    private final DeviceCompatibilityChecker _compatibilityChecker;

    private MovieDetails _movieDetails;
    private Observer _observer;

    @Inject
    public MovieSelector(Settings settings,
                         OsInfoWrapper osInfo,
                         StringResourceWrapper stringResource,
                         DeviceCompatibilityChecker compatibilityChecker) {

        _settings = settings;
        _osInfo = osInfo;
        _stringResource = stringResource;
        _compatibilityChecker = compatibilityChecker;
        _compatibilityChecker.setObserver(this);
    }

    public void setMovieDetails(MovieDetails movieDetails) {

        _movieDetails = movieDetails;
        setDynamicURLs();
    }

    public void setObserver(Observer observer) {

        _observer = observer;
    }

    public void execute() {
        // Stores the id before selecting, so MovieCache.getCurrentMovie returns this movie on a
        // later manual launch.
        _settings.setCurrentMovieId(_movieDetails.getId());
        selectLaunchMovieType();
    }

    private void setDynamicURLs() {
        // Disconnects even when no movie is given. disconnectFromWebsockets clears the connected
        // flag, which lets connectToWebsockets below open a new connection instead of skipping.
        GeePortal.getInstance().disconnectFromWebsockets();
        if (_movieDetails == null) {
            return;
        }
        PortalConfig config = new PortalConfig();
        // Reconnects only when the movie's base URLs produce a PA URL. connectToWebsockets reads
        // that URL from its own new PortalConfig.
        config.setDefaultPortalUrl(_movieDetails.getPortalBaseUrl(), _movieDetails.getPaBaseUrl());

        if (config.getPaFullUrl() != null) {
            GeePortal.getInstance().connectToWebsockets();
        }
    }

    private void selectLaunchMovieType() {

        // Below 18 the classic asset is used, and from 23 up the modular one. In between, modular
        // is preferred when its URL is present. For example, API 21 with an empty modular URL
        // falls back to classic, and if classic is also empty the compatibility checker runs.
        if (_osInfo.getSdkInt() < JELLYBEAN) {
            playClassicMovie();
        } else if (_osInfo.getSdkInt() >= MARSHMALLOW) {
            playModularMovie();
        } else if (noModularAssetAvailable()) {
            playClassicMovie();
        } else {
            playModularMovie();
        }
    }

    private void playClassicMovie() {

        if (noClassicAssetAvailable()) {
            handleNoCompatibleMovie();
        } else {
            _observer.launchWidevineClassicMovie(_movieDetails);
        }
    }

    private void playModularMovie() {

        if (noModularAssetAvailable()) {
            handleNoCompatibleMovie();
        } else {
            _observer.launchWidevineModularMovie(_movieDetails);
        }
    }

    private void handleNoCompatibleMovie() {

        // The answer comes back asynchronously through isDccCheckWithUrls or isNotDccCheck, not as
        // a return value.
        _compatibilityChecker
                .setDetails("NO_COMPATIBLE_MOVIE", "", "na")
                .execute();
    }

    private boolean noModularAssetAvailable() {
        // A null URL and an empty one both count as missing.
        return ((_movieDetails.getModularAssetUrl() == null) ||
                (_movieDetails.getModularAssetUrl().isEmpty()));
    }

    private boolean noClassicAssetAvailable() {
        return ( (_movieDetails.getClassicAssetUrl() == null) ||
                (_movieDetails.getClassicAssetUrl().isEmpty()) );
    }

    @Override
    public void isDccCheckWithUrls(String dccUrl, String dccAppRegUrl) {

        // Passes both URLs with the held movie. GeePortal.onDccCheckComplete requests the first
        // one and then hands the second to the playback listener.
        _observer.onDccCheckComplete(_movieDetails, dccUrl, dccAppRegUrl);
    }

    @Override
    public void isNotDccCheck() {

        // Category 2 carries the localized no-compatible-movie text, unlike the category 1 portal
        // errors.
        _observer.onError(2, _stringResource.getString(R.string.no_compatible_movie));
    }


    public interface Observer {

        void onError(int errorCode, String reason);

        void launchWidevineClassicMovie(MovieDetails movie);

        void launchWidevineModularMovie(MovieDetails movie);

        void onDccCheckComplete(MovieDetails movie, String dccUrl, String dccAppRegUrl);
    }
}
