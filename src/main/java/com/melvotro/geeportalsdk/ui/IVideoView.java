package com.melvotro.geeportalsdk.ui;

/**
 * The classic player's view, as VideoPlayerPresenter and SubtitleHandler drive it.
 */
public interface IVideoView {
    void setSubtitlesOn();

    void setSubtitlesOff();

    void setSubtitleText(CharSequence text);

    void setSubtitleToggleVisible(boolean visible);

    boolean isPlaying();

    /** In ms. */
    int getCurrentPosition();

    /** In ms. */
    long getPlaybackPosition();

    void configurePlayback(String assetUrl, int positionMs);

    void showActivityIndicator(boolean show);

    void closeWithVideoInfo(String movieId, long position, String heading, String message);
}
