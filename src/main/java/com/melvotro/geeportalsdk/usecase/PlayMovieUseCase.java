/*
 * Runs the chain that plays a movie from a URI. setUri hands the URI to the retriever, runner
 * executes it, and the retriever, selector and launcher report back through the observer
 * interfaces this class implements and registers for in its constructor. Steps that continue the
 * chain call the next component directly: onPlayMovie passes the movie to the selector, and the
 * two launch callbacks pass it to the matching launcher method. Steps that only report an outcome
 * are wrapped in runOnMainThread before reaching the observer, so setObserver must precede
 * execute.
 */
package com.melvotro.geeportalsdk.usecase;

import com.melvotro.geeportalsdk.domain.MovieRetriever;
import com.melvotro.geeportalsdk.domain.MovieSelector;
import com.melvotro.geeportalsdk.domain.PlayerLauncher;
import com.melvotro.geeportalsdk.entity.MovieDetails;
import com.melvotro.geeportalsdk.entity.PlaybackCompleteState;

import javax.inject.Inject;

public class PlayMovieUseCase extends UseCase implements MovieRetriever.Observer,
    MovieSelector.Observer, PlayerLauncher.Observer {

    private final MovieRetriever _movieRetriever;
    private final MovieSelector _movieSelector;
    private final PlayerLauncher _playerLauncher;

    private PlayMovieUseCase.Observer _observer;

    @Inject public PlayMovieUseCase(
        MovieRetriever retriever,
        MovieSelector selector,
        PlayerLauncher launcher) {
        _movieRetriever = retriever;
        _movieRetriever.setObserver(this);
        _movieSelector = selector;
        _movieSelector.setObserver(this);
        _playerLauncher = launcher;
        _playerLauncher.setObserver(this);
    }

    public PlayMovieUseCase setObserver(PlayMovieUseCase.Observer observer) {
        _observer = observer;
        return this;
    }

    public PlayMovieUseCase setUri(String uri) {
        _movieRetriever.setUri(uri);
        return this;
    }

    @Override protected void runner() {
        // Only the retriever starts here. The selector runs later from onPlayMovie, and the
        // launcher from the launch callbacks.
        _movieRetriever.execute();
    }

    @Override public void launchWidevineClassicMovie(MovieDetails movieDetails) {
        // Launching is forwarded without a thread switch, and the launcher's own callbacks decide
        // what the observer sees.
        _playerLauncher.playWidevineClassicMovie(movieDetails);
    }

    @Override public void launchWidevineModularMovie(MovieDetails movieDetails) {
        _playerLauncher.playWidevineModularMovie(movieDetails);
    }

    @Override public void onError(final int type, final String msg) {
        runOnMainThread(new Runnable() {
            @Override public void run() {
                // The same text is passed as both message and details, unlike
                // ResumePlaybackUseCase, which sends empty details.
                _observer.onPlaybackError(type, msg, msg);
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

    @Override public void onManualLaunch(final MovieDetails lastMovie) {
        runOnMainThread(new Runnable() {
            @Override public void run() {
                _observer.onManualLaunched(lastMovie);
            }
        });
    }

    @Override public void onPlayMovie(MovieDetails lastMovie) {
        // Unlike the reporting callbacks, this one is not posted through runOnMainThread. It
        // stores the movie on the selector and runs it on the calling thread.
        _movieSelector.setMovieDetails(lastMovie);
        _movieSelector.execute();
    }

    @Override public void retrievalInProgress() {
        runOnMainThread(new Runnable() {
            @Override public void run() {
                _observer.retrievalInProgress();
            }
        });
    }

    @Override public void onReturnedFromPlayer(final PlaybackCompleteState playbackCompleteState) {
        runOnMainThread(new Runnable() {
            @Override public void run() {
                _observer.onReturnedFromPlayer(playbackCompleteState);
            }
        });
    }

    public interface Observer {
        void retrievalInProgress();

        void onPlaybackError(int type, String message, String details);

        void onDccCheckComplete(MovieDetails movieDetails, String dccReportUrl, String returnUrl);

        void onManualLaunched(MovieDetails lastMovie);

        void onReturnedFromPlayer(PlaybackCompleteState playbackCompleteState);
    }
}
