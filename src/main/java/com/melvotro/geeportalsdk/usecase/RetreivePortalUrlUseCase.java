/*
 * Chooses the URL to open after playback: the current cached movie's return URL, or the configured
 * default portal URL when no movie is cached.
 */
package com.melvotro.geeportalsdk.usecase;

import com.melvotro.geeportalsdk.domain.MovieCache;
import com.melvotro.geeportalsdk.entity.MovieDetails;
import com.melvotro.geeportalsdk.entity.PortalConfig;

import javax.inject.Inject;

public class RetreivePortalUrlUseCase extends UseCase {

    private final MovieCache _movieCache;
    private final PortalConfig _portalConfig;
    private Observer _observer;

    @Inject public RetreivePortalUrlUseCase(
        MovieCache movieCache, PortalConfig portalConfig) {
        _movieCache = movieCache;
        _portalConfig = portalConfig;
    }

    public RetreivePortalUrlUseCase setObserver(Observer observer) {
        _observer = observer;
        return this;
    }

    @Override protected void runner() {
        // The cache is read in runner, but the URL choice and the observer call happen inside
        // runOnMainThread. The movie is captured as a final local for the Runnable.
        final MovieDetails movie = _movieCache.getCurrentMovie();
        runOnMainThread(new Runnable() {
            @Override public void run() {
                String url = (null == movie) ? _portalConfig.getDefaultPortalUrl()
                    : movie.getReturnUrl();
                _observer.launchUrl(url);
            }
        });
    }

    public interface Observer {
        void launchUrl(String url);
    }
}
