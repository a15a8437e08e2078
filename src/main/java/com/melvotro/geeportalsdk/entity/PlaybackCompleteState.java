/*
 * An immutable value describing how a playback ended: content id, player position, exception type,
 * error message and DRM type. The constructor sets them once and nothing else can change them.
 */
package com.melvotro.geeportalsdk.entity;

public class PlaybackCompleteState {
    private final String _contentId;
    private final long _playerPosition;
    private final String _playbackExceptionType;
    private final String _playbackErrorMessage;
    private final String _drmType;

    /**
     * The constructor does no validation, so any of the strings may be null and the position may
     * be any long.
     */
    public PlaybackCompleteState(String contentId, long playerPosition, String playbackExceptionType, String playbackErrorMessage, String drmType) {
        _contentId = contentId;
        _playerPosition = playerPosition;
        _playbackExceptionType = playbackExceptionType;
        _playbackErrorMessage = playbackErrorMessage;
        _drmType = drmType;
    }

    public String getContentId() {
        return _contentId;
    }

    public long getPlayerPosition() {
        return _playerPosition;
    }

    public String getPlaybackExceptionType() {
        return _playbackExceptionType;
    }

    public String getPlaybackErrorMessage() {
        return _playbackErrorMessage;
    }

    public String getDrmType() { return _drmType; }
}
