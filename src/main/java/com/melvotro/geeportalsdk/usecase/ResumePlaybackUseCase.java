/*
 * Replays the movie held in the movie cache, or a movie given to playMovie, by handing it to the
 * movie selector and routing the selector's launch choices to the player launcher. runner reports
 * error type 3 to the observer when the cache has no current movie, and otherwise goes through
 * playMovie. Outcome callbacks are wrapped in runOnMainThread before reaching the observer, while
 * the two launch callbacks call the launcher directly. The constructor binds this object as
 * observer of the selector and launcher, and setObserver must be called before execute.
 */
package com.melvotro.geeportalsdk.usecase;

import com.melvotro.geeportalsdk.domain.MovieCache;
import com.melvotro.geeportalsdk.domain.MovieSelector;
import com.melvotro.geeportalsdk.domain.PlayerLauncher;
import com.melvotro.geeportalsdk.entity.MovieDetails;
import com.melvotro.geeportalsdk.entity.PlaybackCompleteState;

import javax.inject.Inject;

public class ResumePlaybackUseCase extends UseCase implements MovieSelector.Observer,
    PlayerLauncher.Observer {

    private final MovieCache _movieCache;
    private final MovieSelector _movieSelector;
    private final PlayerLauncher _playerLauncher;

    private Observer _observer;

    @Inject public ResumePlaybackUseCase(
        MovieCache movieCache,
        MovieSelector movieSelector,
        PlayerLauncher playerLauncher) {
        _movieCache = movieCache;
        _movieSelector = movieSelector;
        _movieSelector.setObserver(this);
        _playerLauncher = playerLauncher;
        _playerLauncher.setObserver(this);
    }

    public ResumePlaybackUseCase setObserver(Observer observer) {
        _observer = observer;
        return this;
    }

    @Override protected void runner() {
        final MovieDetails currentMovie = _movieCache.getCurrentMovie();
        if (currentMovie == null) {
            runOnMainThread(new Runnable() {
                @Override public void run() {
                    // Type 3 with empty details marks the no-cached-movie case. The return below
                    // keeps playMovie from running with a null movie.
                    _observer.onPlaybackError(3, "No previous movies error", "");
                }
            });
            return;
        }
        playMovie(currentMovie);
    }

    @Override public void launchWidevineClassicMovie(MovieDetails movieDetails) {
        _playerLauncher.playWidevineClassicMovie(movieDetails);
    }

    @Override public void launchWidevineModularMovie(MovieDetails movieDetails) {
        _playerLauncher.playWidevineModularMovie(movieDetails);
    }

    @Override public void onError(final int type, final String msg) {
        runOnMainThread(new Runnable() {
            @Override public void run() {
                // Details are always empty here, unlike PlayMovieUseCase, which repeats the
                // message.
                _observer.onPlaybackError(type, msg, "");
            }
        });
    }

    @Override public void onDccCheckComplete(final MovieDetails movieDetails, final String dccReportUrl, final String returnUrl) {
        runOnMainThread(new Runnable() {
            @Override public void run() {
                _observer.onDccCheckComplete(movieDetails, dccReportUrl, returnUrl);
            }
        });
    }

    /**
     * Public, so a caller can play a given movie directly and skip the cache lookup in runner.
     */
    public void playMovie(MovieDetails movieDetails) {
        _movieSelector.setMovieDetails(movieDetails);
        _movieSelector.execute();
    }

    @Override public void onReturnedFromPlayer(final PlaybackCompleteState playbackCompleteState) {
        runOnMainThread(new Runnable() {
            @Override public void run() {
                // Intentionally does nothing.
            }
        });
    }

    public interface Observer {
        void onPlaybackError(int type, String message, String details);

        void onDccCheckComplete(MovieDetails movieDetails, String dccReportUrl, String returnUrl);

        void onReturnedFromPlayer(PlaybackCompleteState playbackCompleteState);
    }
}
