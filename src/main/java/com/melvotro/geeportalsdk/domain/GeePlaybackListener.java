package com.melvotro.geeportalsdk.domain;

import com.melvotro.geeportalsdk.entity.MovieDetails;

/**
 * The application's listener for the outcome of playMovie and resumePlayback.
 */
public interface GeePlaybackListener {
    void onNotLaunchedFromPortal(MovieDetails movieDetails);

    void onDccCheckComplete(MovieDetails movieDetails, String returnUrl);

    void onPlaybackError(int category, String error, String details);

    void retrievalInProgress();

    void onPlaybackComplete(MovieDetails movieDetails);
}
