/*
 * Handles the result a player reports when it exits. It saves the reached position to the movie
 * cache, then runs the device compatibility checker on the reported exception type, error message
 * and DRM type. The checker answers through isDccCheckWithUrls or isNotDccCheck, and each answer
 * is posted via runOnMainThread. The first becomes a compatibility-check result, and the second
 * becomes a playback error or a completion. setPlaybackCompleteState and setObserver must be
 * called before execute.
 */
package com.melvotro.geeportalsdk.usecase;

import com.melvotro.geeportalsdk.domain.DeviceCompatibilityChecker;
import com.melvotro.geeportalsdk.domain.ErrorInterpreter;
import com.melvotro.geeportalsdk.domain.MovieCache;
import com.melvotro.geeportalsdk.entity.MovieDetails;
import com.melvotro.geeportalsdk.entity.PlaybackCompleteState;

import javax.inject.Inject;

public class ReturnedFromPlayerUseCase extends UseCase implements DeviceCompatibilityChecker.Observer {

    private final DeviceCompatibilityChecker _compatibilityChecker;
    private final MovieCache _movieCache;
    private final ErrorInterpreter _errorInterpreter;
    private Observer _observer;

    private PlaybackCompleteState _playbackCompleteState;
    /**
     * Assigned from the cache on every run by savePlaybackPosition, and passed out by both
     * observer paths.
     */
    private MovieDetails _movie;

    @Inject public ReturnedFromPlayerUseCase(
        MovieCache movieCache,
        ErrorInterpreter errorInterpreter,
        DeviceCompatibilityChecker compatibilityChecker) {
        _movieCache = movieCache;
        _errorInterpreter = errorInterpreter;
        _compatibilityChecker = compatibilityChecker;
        _compatibilityChecker.setObserver(this);
    }

    public ReturnedFromPlayerUseCase setObserver(Observer observer) {
        _observer = observer;
        return this;
    }

    public ReturnedFromPlayerUseCase setPlaybackCompleteState(PlaybackCompleteState playbackCompleteState) {
        _playbackCompleteState = playbackCompleteState;
        return this;
    }

    @Override protected void runner() {
        // Must run first, because it assigns _movie, which the checker callbacks hand to the
        // observer.
        savePlaybackPosition();
        handleCompatibilityCheckMovie();
    }

    @Override public void isDccCheckWithUrls(final String dccReportUrl, final String returnUrl) {
        runOnMainThread(new Runnable() {
            @Override public void run() {
                _observer.onDccCheckComplete(_movie, dccReportUrl, returnUrl);
            }
        });
    }

    @Override public void isNotDccCheck() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateObserverWithState();
            }
        });
    }

    private void updateObserverWithState() {
        if (!_playbackCompleteState.getPlaybackExceptionType().isEmpty()) {
            // A non-empty exception type means playback failed. The error is reported as type 4,
            // with the interpreter's translated text as the message and the raw error message as
            // details.
            _observer.onPlaybackError(4,
                _errorInterpreter.translate(
                    _playbackCompleteState.getPlaybackExceptionType(),
                    _playbackCompleteState.getPlaybackErrorMessage()),
                _playbackCompleteState.getPlaybackErrorMessage());
        } else {
            _observer.onPlaybackComplete(_movie);
        }
    }

    private void handleCompatibilityCheckMovie() {
        _compatibilityChecker.setDetails(_playbackCompleteState.getPlaybackExceptionType(),
            _playbackCompleteState.getPlaybackErrorMessage(),
            _playbackCompleteState.getDrmType()).execute();
    }

    private void savePlaybackPosition() {
        _movie = _movieCache.getCurrentMovie();
        // Skipped only when the player failed at position 0, so a failed start leaves the cache
        // untouched. For example, position 0 with an empty exception type still stores 0, and
        // position 5000 with an exception type stores 5000.
        if (_playbackCompleteState.getPlayerPosition() == 0 && !_playbackCompleteState.getPlaybackExceptionType().isEmpty()) {
            return;
        }
        // The position is written twice: by content id through updatePlaybackPosition, and on the
        // cached movie object through createOrUpdate.
        _movieCache.updatePlaybackPosition(
            _playbackCompleteState.getContentId(), _playbackCompleteState.getPlayerPosition()
        );
        _movie.setPlaybackPosition(_playbackCompleteState.getPlayerPosition());
        _movieCache.createOrUpdate(_movie);
    }

    public interface Observer {

        void onPlaybackError(int type, String message, String details);

        void onPlaybackComplete(MovieDetails movieDetails);

        void onDccCheckComplete(MovieDetails movieDetails, String dccReportUrl, String returnUrl);
    }
}
