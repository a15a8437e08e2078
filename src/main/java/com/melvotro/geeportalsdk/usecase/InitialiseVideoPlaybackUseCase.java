/*
 * Makes sure DRM rights for the configured asset are present before telling the observer to start
 * playback. setVideoAttributes must be called before execute. runner registers this object with
 * the key retriever, checks the rights status and either requests rights or goes straight to
 * onDrmRightsInstalled. Rights installation posts startPlayback through _mainThreadWrapper,
 * guarded so it fires at most once per instance, while DRM errors go to the observer's onError
 * directly without a post.
 */
package com.melvotro.geeportalsdk.usecase;

import com.melvotro.geeportalsdk.domain.WidevineClassicKeyRetriever;

import javax.inject.Inject;

public class InitialiseVideoPlaybackUseCase extends UseCase implements
    WidevineClassicKeyRetriever.Observer {

    private final WidevineClassicKeyRetriever _keyRetriever;

    /**
     * Never reset, so a second execute on the same instance never starts playback again.
     */
    private boolean _playbackStarted = false;
    private Observer _observer;
    private String _assetUrl;
    private long _playbackPosition;
    private String _licenseUrl;
    private String _clientId;
    private String _portal;

    @Inject public InitialiseVideoPlaybackUseCase(
        WidevineClassicKeyRetriever keyRetriever) {
        _keyRetriever = keyRetriever;
    }

    public void setObserver(Observer observer) {
        _observer = observer;
    }

    @Override protected void runner() {
        _keyRetriever.init(this);
        int status = _keyRetriever.checkRightsStatus(_assetUrl, _licenseUrl, _portal);
        // Any nonzero status leads to a rights request with null as the third argument, while
        // status 0 skips the request.
        if (status != 0) {
            _keyRetriever.acquireRights(_assetUrl, _licenseUrl, null, _clientId, _portal);
        } else {
            onDrmRightsInstalled();
        }
    }

    public void setVideoAttributes(String assetUrl, long playbackPosition, String licenseUrl,
        String clientId, String portal) {
        _assetUrl = assetUrl;
        _playbackPosition = playbackPosition;
        _licenseUrl = licenseUrl;
        _clientId = clientId;
        _portal = portal;
    }

    @Override public void onDrmError(int status, String errorMessage) {
        _observer.onError("WvClassicDrm", String.format("Error %d: %s", status, errorMessage));
    }

    @Override public void onDrmRightsInstalled() {
        _mainThreadWrapper.post(new Runnable() {
            @Override public void run() {
                if (!_playbackStarted) {
                    _playbackStarted = true;
                    _observer.startPlayback(_assetUrl, (int)_playbackPosition);
                }
            }
        });
    }

    public interface Observer {
        void startPlayback(String assetUrl, int playbackPosition);

        void onError(String heading, String message);
    }
}
