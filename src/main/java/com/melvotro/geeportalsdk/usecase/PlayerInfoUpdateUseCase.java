/*
 * Maps MediaPlayer info events to the buffering indicator: setInfo records the event type, execute
 * runs runner in the background, and the matching show or hide call is posted to the main thread
 * for the observer.
 */
package com.melvotro.geeportalsdk.usecase;

import android.media.MediaPlayer;

/**
 * Turns the player's info events into showing or hiding the buffering indicator.
 */
public class PlayerInfoUpdateUseCase extends UseCase {

    private Observer _observer;
    /**
     * Only the type is kept; the info value passed to setInfo is unused.
     */
    private int _type;

    public void setObserver(Observer observer) {
        _observer = observer;
    }

    public PlayerInfoUpdateUseCase setInfo(int type, int info) {
        _type = type;
        return this;
    }

    @Override protected void runner() {
        // Any type other than buffering start or end leaves the indicator as it is.
        if (_type == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            showActivityIndicator(true);
        } else if (_type == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            showActivityIndicator(false);
        }
    }

    private void showActivityIndicator(final boolean show) {
        // _observer is read when the posted runnable runs on the main thread, so setObserver must
        // be called before execute.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                _observer.showActivityIndicator(show);
            }
        });
    }

    public interface Observer {
        void showActivityIndicator(boolean show);
    }
}
