/*
 * Turns a portal URI into movie details. If PortalUri yields a string, it fetches the launch JSON
 * through ApiExecutor and answers in apiComplete or apiError; otherwise it treats the call as a
 * manual launch and reports the cached current movie. setObserver and setUri must be called before
 * execute, and each outcome goes to one Observer callback.
 */
package com.melvotro.geeportalsdk.domain;

import com.melvotro.geeportalsdk.api.ApiExecutor;
import com.melvotro.geeportalsdk.entity.MovieDetails;
import com.melvotro.geeportalsdk.entity.PortalUri;
import com.google.gson.Gson;

import javax.inject.Inject;

/**
 * Performs the retrieval of a movie declared from a click in the portal.
 */
public class MovieRetriever implements ApiExecutor.Observer {

    private final ApiExecutor _apiExecutor;
    private final MovieCache _movieCache;

    private String _uri;
    private Observer _observer;


    @Inject
    public MovieRetriever(ApiExecutor apiExecutor,
                          MovieCache movieCache) {

        _apiExecutor = apiExecutor;
        _movieCache = movieCache;
    }

    public MovieRetriever setUri(String uri) {

        _uri = uri;
        return this;
    }

    public void setObserver(Observer observer) {

        _observer = observer;
    }

    public void execute() {

        PortalUri uri = new PortalUri(_uri);
        if (uri.toString() != null) {
            retrieveLaunchJson(uri);
        } else {
            handleManualAppLaunchState();
        }
    }

    private void retrieveLaunchJson(PortalUri uri) {

        _observer.retrievalInProgress();
        _apiExecutor.execute(uri.toString(), this);
    }

    private void handleManualAppLaunchState() {

        MovieDetails movieDetails = _movieCache.getCurrentMovie();
        _observer.onManualLaunch(movieDetails);
    }

    @Override
    public void apiComplete(int status, String jsonResponse) {

        // A null or empty body or any status of 400 or above becomes category 1. For example, 404
        // with body "x" reports "Portal error: 404-x", and 200 with an empty body reports "Portal
        // error: 200-".
        if ((jsonResponse == null) || jsonResponse.isEmpty() || (status >= 400)) {
            _observer.onError(1, String.format("Portal error: %d-%s", status, jsonResponse));

        } else {
            MovieDetails movieDetails = new Gson().fromJson(jsonResponse, MovieDetails.class);
            // Merging with the stored row means the observer receives the stored id and resume
            // position rather than the values from the JSON.
            movieDetails = _movieCache.createOrUpdate(movieDetails);
            _observer.onPlayMovie(movieDetails);
        }
    }

    @Override
    public void apiError(Exception exception) {

        _observer.onError(1, exception.getMessage());
    }

    public interface Observer {
        void onError(int errorCategory, String errorMessage);

        void onManualLaunch(MovieDetails movieDetails);

        void retrievalInProgress();

        void onPlayMovie(MovieDetails movieDetails);
    }
}
