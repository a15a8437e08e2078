/*
 * Keeps movie details in the store behind ModelDataMapper. Incoming movies are matched to stored
 * rows by their asset URLs, so the resume position and played flag survive when the portal sends
 * the same movie again. updateCurrentMovie also keeps the movie in a static field, but
 * getCurrentMovie reads the store by the id held in Settings. That id must therefore already be
 * set, which MovieSelector.execute does.
 */
package com.melvotro.geeportalsdk.domain;

import com.melvotro.geedb.ModelDataMapper;
import com.melvotro.geeportalsdk.entity.MovieDetails;
import com.melvotro.geeportalsdk.entity.Settings;

import javax.inject.Inject;

/**
 * Stores and looks up movie details through the model data mapper.
 */
public class MovieCache {

    private ModelDataMapper _modelDataMapper;
    private final Settings _settings;
    private static MovieDetails _currentMovie;

    @Inject
    public MovieCache(ModelDataMapper modelDataMapper,
                      Settings settings) {

        _modelDataMapper = modelDataMapper;
        _settings = settings;
    }

    public void updateCurrentMovie(MovieDetails movie) {

        _currentMovie = movie;
        _modelDataMapper.save(_currentMovie);
    }

    public MovieDetails getCurrentMovie() {

        // Looks the movie up by the id stored in Settings, not by the static field set above.
        return _modelDataMapper.find(MovieDetails.class, _settings.getCurrentMovieId());
    }


    public void updatePlaybackPosition(String movieId, long positionMs) {

        // movieId must be the decimal text of a stored row id, since Long.parseLong throws on
        // anything else. Compatibility-check entries keep their stored position.
        MovieDetails movie = _modelDataMapper.find(MovieDetails.class, Long.parseLong(movieId));
        if(!movie.getIsCompatibilityCheck()) {
            movie.setPlaybackPosition(positionMs);
            _modelDataMapper.save(movie);
        }

    }

    public MovieDetails createOrUpdate(MovieDetails movie) {

        MovieDetails existingMovie = findByAssetUrls(movie.getClassicAssetUrl(), movie.getModularAssetUrl());

        // A match takes over the stored id, position and played flag before the save overwrites
        // the row. For example, a re-sent movie with stored position 120000 ms resumes at 120000.
        if (existingMovie != null) {
            movie.setId(existingMovie.getId());
            movie.setPlaybackPosition(existingMovie.getPlaybackPosition());
            movie.setHasPlayedAtLeastOnce(existingMovie.getHasPlayedAtLeastOnce());
            _modelDataMapper.save(movie);
        } else {
            // For a new movie, the id assigned by save is written back onto the object the caller
            // receives.
            movie.setId(_modelDataMapper.save(movie));
        }

        return movie;
    }

    private MovieDetails findByAssetUrls(String classicAssetUrl, String modularAssetUrl) {

        // Matches on whichever URL is present and on both when both are set. If both are null, the
        // first branch runs with a null argument.
        if (classicAssetUrl == null) {
            return _modelDataMapper.findWhere(MovieDetails.class, "modularAssetUrl = ?", modularAssetUrl);
        } else if (modularAssetUrl == null) {
            return _modelDataMapper.findWhere(MovieDetails.class, "assetUrl = ?", classicAssetUrl);
        } else {
            return _modelDataMapper.findWhere(MovieDetails.class, "assetUrl = ? AND modularAssetUrl = ?", classicAssetUrl, modularAssetUrl);
        }
    }
}
