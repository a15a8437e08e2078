/*
 * Stores a movie's playback position in the movie cache, with setMovieDetails required to set the
 * id and position before execute.
 */
package com.melvotro.geeportalsdk.usecase;

import com.melvotro.geeportalsdk.domain.MovieCache;

import javax.inject.Inject;

public class VideoPositionUpdateUseCase extends UseCase {

    private final MovieCache _movieCache;
    private String _id;
    private long _position;

    @Inject public VideoPositionUpdateUseCase(
        MovieCache movieCache) {
        _movieCache = movieCache;
    }

    public VideoPositionUpdateUseCase setMovieDetails(String id, long playbackPosition) {
        _id = id;
        _position = playbackPosition;
        return this;
    }

    @Override protected void runner() {
        storePlaybackPosition();
    }

    private void storePlaybackPosition() {
        // Null or empty ids and positions of 0 or less are dropped. For example, ("m1", 0) writes
        // nothing, while ("m1", 1200) stores 1200.
        if (_id == null || _id.isEmpty()) {
            return;
        }
        if (_position <= 0) {
            return;
        }
        _movieCache.updatePlaybackPosition(_id, _position);
    }
}
