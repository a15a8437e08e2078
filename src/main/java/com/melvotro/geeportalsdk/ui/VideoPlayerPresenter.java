/*
 * Drives the video screen by turning view events (back, pause, completion, subtitle toggle, player
 * info and position updates) into use case calls, and receives use case results through the two
 * observer interfaces it registers itself with in the constructor. Playback begins when
 * setVideoAttributes stores the movie id, passes the subtitle URL to the subtitle handler and
 * executes the initialisation use case. That use case's startPlayback callback then configures the
 * view. setView must be called before any event or callback that reaches _view, because every such
 * method dereferences it without a null check. _movieId is shared state that every close and
 * position save reports.
 */
package com.melvotro.geeportalsdk.ui;

import com.melvotro.geeportalsdk.domain.SubtitleHandler;
import com.melvotro.geeportalsdk.usecase.InitialiseVideoPlaybackUseCase;
import com.melvotro.geeportalsdk.usecase.PlayerInfoUpdateUseCase;
import com.melvotro.geeportalsdk.usecase.VideoPositionUpdateUseCase;

import javax.inject.Inject;

public class VideoPlayerPresenter implements InitialiseVideoPlaybackUseCase.Observer,
    PlayerInfoUpdateUseCase.Observer {

    private final InitialiseVideoPlaybackUseCase _initialisePlaybackUseCase;
    private final PlayerInfoUpdateUseCase _playerInfoUpdateUseCase;
    private final SubtitleHandler _subtitleHandler;
    private final VideoPositionUpdateUseCase _videoPositionUpdateUseCase;

    private IVideoView _view;
    /**
     * Set only in setVideoAttributes, so until then closes and position saves carry null, and
     * VideoPositionUpdateUseCase drops saves whose id is null or empty.
     */
    private String _movieId;

    @Inject public VideoPlayerPresenter(
        InitialiseVideoPlaybackUseCase initialisePlaybackUseCase,
        PlayerInfoUpdateUseCase playerInfoUpdateUseCase,
        SubtitleHandler subtitleHandler,
        VideoPositionUpdateUseCase videoPositionUpdateUseCase) {
        _initialisePlaybackUseCase = initialisePlaybackUseCase;
        _initialisePlaybackUseCase.setObserver(this);
        _playerInfoUpdateUseCase = playerInfoUpdateUseCase;
        _playerInfoUpdateUseCase.setObserver(this);
        _subtitleHandler = subtitleHandler;
        _videoPositionUpdateUseCase = videoPositionUpdateUseCase;
    }

    public void setView(IVideoView view) {
        _view = view;
        _subtitleHandler.setVideoView(_view);
    }

    public void backPressed() {
        // Unlike onError, the heading and message are empty here, and the view's current position
        // is reported.
        _view.closeWithVideoInfo(_movieId, _view.getPlaybackPosition(), "", "");
    }

    public void setVideoAttributes(String assetUrl, long playbackPosition, String licenseUrl,
        String clientId, String portal, String subtitleUrl, String movieId) {
        _movieId = movieId;
        _subtitleHandler.setSubtitleUrl(subtitleUrl);
        _initialisePlaybackUseCase.setVideoAttributes(assetUrl, playbackPosition, licenseUrl,
            clientId, portal);
        _initialisePlaybackUseCase.execute();
    }

    @Override public void startPlayback(String assetUrl, int playbackPosition) {
        _view.configurePlayback(assetUrl, playbackPosition);
    }

    @Override public void onError(String heading, String message) {
        _view.closeWithVideoInfo(_movieId, _view.getPlaybackPosition(),
            heading, message);
    }

    public void mediaInfoUpdate(int type, int info) {
        // setInfo returns the use case itself, so the info is set and executed in one chained
        // call. Its result returns through showActivityIndicator, which comes from
        // PlayerInfoUpdateUseCase.Observer because the initialisation observer declares only
        // startPlayback and onError.
        _playerInfoUpdateUseCase.setInfo(type, info).execute();
    }

    @Override public void showActivityIndicator(boolean show) {
        _view.showActivityIndicator(show);
    }

    public void mediaPlayerPrepared() {
        _subtitleHandler.startSubtitling();
    }

    public void playbackComplete() {
        // A finished movie is reported at position 0, not at the view's current position.
        _view.closeWithVideoInfo(_movieId, 0, "", "");
    }

    public void subtitlesButtonClicked() {
        _subtitleHandler.toggleSubtitleHandler();
    }

    public void onPause() {
        // Saves the position read from the view. The use case ignores it when _movieId is null or
        // empty or the position is 0 or less.
        _videoPositionUpdateUseCase.setMovieDetails(_movieId, _view.getPlaybackPosition());
        _videoPositionUpdateUseCase.execute();
    }

    public void onDestroy() {
        _subtitleHandler.stopSubtitling();
    }

    public void playbackPositionUpdate(long playbackPosition) {
        _videoPositionUpdateUseCase.setMovieDetails(_movieId, playbackPosition);
        _videoPositionUpdateUseCase.execute();
    }
}
