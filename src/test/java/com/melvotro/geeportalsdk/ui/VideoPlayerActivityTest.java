/*
 * Tests the classic Widevine player screen through PortalHarness. Each test caches a movie with a
 * saved position of 42000 ms and a caption URL on the harness's local portal, launches it with
 * PlayerLauncher, and waits until the VideoView has a URI. The tests then call the player's
 * listeners directly (prepared, info, completion, DRM error), reaching them through Robolectric
 * shadows or private fields read by reflection. They check either the views or the
 * PlaybackCompleteState that the launcher's observer receives.
 */
package com.melvotro.geeportalsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.drm.DrmErrorEvent;
import android.drm.DrmManagerClient;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.melvotro.geeportalsdk.R;
import com.melvotro.geeportalsdk.domain.MovieCache;
import com.melvotro.geeportalsdk.domain.PlayerLauncher;
import com.melvotro.geeportalsdk.domain.PortalHarness;
import com.melvotro.geeportalsdk.domain.SubtitleHandler;
import com.melvotro.geeportalsdk.entity.MovieDetails;
import com.melvotro.geeportalsdk.entity.PlaybackCompleteState;
import com.melvotro.geeportalsdk.entity.Settings;
import com.velratro.needle.Needle;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /**
     * Two SRT captions, 41–44 s and 50–52 s; the saved position 42000 ms falls inside the first,
     * so a player started there should show "Welcome aboard".
     */
    private static final String SUBTITLES = "1\n00:00:41,000 --> 00:00:44,000\nWelcome aboard\n\n2\n00:00:50,000 --> 00:00:52,000\nGoodbye\n";

    private PortalHarness _sdk;
    /**
     * Each state that the launcher's observer receives, in order; awaitReturn polls it and checks
     * only the first entry.
     */
    private final List<PlaybackCompleteState> _returned = new CopyOnWriteArrayList<>();
    private MovieDetails _movie;
    private VideoPlayerActivity _player;
    private ShadowVideoView _video;

    @Before
    public void setUp() throws Exception {
        _sdk = new PortalHarness(null);
        // Only this path is served, so a movie whose caption URL ends in "missing.srt" gets no
        // subtitles.
        _sdk.portal.serve("/subtitles.srt", 200, SUBTITLES);
    }

    @After
    public void tearDown() {
        _sdk.portal.stop();
    }

    /** Starts the classic player as LauncherActivity starts it for drmType wvclassic. */
    private void startPlayer(String subtitlePath) {
        // Sets the app's playback listener, as a play or resume does; with no movie yet, it fails.
        _sdk.geePortal.resumePlayback(_sdk);
        _sdk.await("error 3");
        // httpUrl ends with a slash, so subtitlePath is given without one; asseturl keeps the http
        // scheme, which the player is expected to turn into widevine.
        _movie = new Gson().fromJson("{\"asseturl\":\"http://127.0.0.1/movie.wvm\",\"licenseurl\":\"http://127.0.0.1/licence\","
            + "\"ccurl\":\"" + _sdk.portal.httpUrl() + subtitlePath + "\"}", MovieDetails.class);
        // The player is expected to start here and, when nothing moves it, to report this same
        // position back.
        _movie.setPlaybackPosition(42000);
        // The movie is put in the "SDK" Needle instance's cache and made the current movie before
        // the launch.
        Needle.inst("SDK").create(MovieCache.class).createOrUpdate(_movie);
        new Settings(_sdk.context).setCurrentMovieId(_movie.getId());
        PlayerLauncher launcher = Needle.inst("SDK").create(PlayerLauncher.class);
        launcher.setObserver(_returned::add);
        launcher.playWidevineClassicMovie(_movie);
        // The activity is on top before its VideoView has a URI, so the second wait is needed
        // before any test inspects the video.
        _player = _sdk.device.waitFor(VideoPlayerActivity.class);
        _video = shadowOf((VideoView) _player.findViewById(R.id.videoView));
        _sdk.device.waitFor(() -> _video.getVideoURIString() != null);
    }

    private View view(int id) {
        return _player.findViewById(id);
    }

    private PlaybackCompleteState awaitReturn() {
        _sdk.device.waitFor(() -> !_returned.isEmpty());
        PlaybackCompleteState state = _returned.get(0);
        assertEquals(String.valueOf(_movie.getId()), state.getContentId());
        assertEquals("wvclassic", state.getDrmType());
        return state;
    }

    @Test
    public void playsFromTheSavedPositionOnceTheRightsAreThereAndReturnsItOnBack() {
        startPlayer("subtitles.srt");
        // The asset's http scheme is replaced by widevine while the host and path are kept.
        assertEquals("widevine://127.0.0.1/movie.wvm", _video.getVideoURIString());
        assertEquals(42000, ((VideoView) view(R.id.videoView)).getCurrentPosition());
        assertEquals(ShadowVideoView.START, _video.getCurrentVideoState());

        _sdk.device.back();
        PlaybackCompleteState state = awaitReturn();
        // Empty exception type and message are what a return without an error carries.
        assertEquals(42000, state.getPlayerPosition());
        assertEquals("", state.getPlaybackExceptionType());
        assertEquals("", state.getPlaybackErrorMessage());
    }

    @Test
    public void showsTheBufferingIndicatorWhileBuffering() {
        startPlayer("subtitles.srt");
        // The listener is called with a null MediaPlayer, so the player's info handling is
        // expected to use only the "what" code.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(view(R.id.videoView), "mOnInfoListener");
        info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        _sdk.device.waitFor(() -> view(R.id.activityIndicator).getVisibility() == View.VISIBLE);
        info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        _sdk.device.waitFor(() -> view(R.id.activityIndicator).getVisibility() != View.VISIBLE);
    }

    @Test
    public void showsTheCaptionOfThePositionAndTogglesIt() {
        startPlayer("subtitles.srt");
        TextView subtitle = (TextView) view(R.id.subtitleText);
        // Preparing starts the caption loop; the looper is advanced 100 ms on each poll so that
        // its delayed runs happen.
        _video.getOnPreparedListener().onPrepared(null);
        _sdk.device.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "Welcome aboard".equals(subtitle.getText().toString());
        });
        assertEquals(View.VISIBLE, view(R.id.subtitleToggle).getVisibility());
        // The caption text is filled in while the caption view stays hidden; the first toggle
        // click shows it and the second hides it again.
        assertTrue(subtitle.getVisibility() != View.VISIBLE);

        view(R.id.subtitleToggle).performClick();
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        view(R.id.subtitleToggle).performClick();
        assertTrue(subtitle.getVisibility() != View.VISIBLE);
    }

    @Test
    public void keepsOneCaptionLoopWhenPreparedAgainAndEndsItWhenClosed() {
        startPlayer("subtitles.srt");
        SubtitleHandler subtitles = ReflectionHelpers.getField(_player._presenter, "_subtitleHandler");
        Runnable loop = ReflectionHelpers.getField(subtitles, "subtitleProcessor");
        _video.getOnPreparedListener().onPrepared(null);
        _sdk.device.waitFor(() -> ReflectionHelpers.getField(subtitles, "subtitleDisplayHandler") != null);
        Handler first = ReflectionHelpers.getField(subtitles, "subtitleDisplayHandler");
        // A second prepare must swap in a new display Handler and leave no pending run of the loop
        // on the old one, so only one loop is ever queued.
        _video.getOnPreparedListener().onPrepared(null);
        _sdk.device.waitFor(() -> ReflectionHelpers.getField(subtitles, "subtitleDisplayHandler") != first);
        assertFalse(first.hasCallbacks(loop));

        _sdk.device.back();
        awaitReturn();
        // Closing the player must also remove the loop from the current Handler.
        assertFalse(((Handler) ReflectionHelpers.getField(subtitles, "subtitleDisplayHandler")).hasCallbacks(loop));
    }

    @Test
    public void hidesTheSubtitleToggleWhenTheSubtitlesCannotBeHad() {
        startPlayer("missing.srt");
        _video.getOnPreparedListener().onPrepared(null);
        // The caption file at missing.srt is not served, so after preparing, the toggle is
        // expected to be GONE rather than merely invisible.
        _sdk.device.waitFor(() -> view(R.id.subtitleToggle).getVisibility() == View.GONE);
    }

    @Test
    public void returnsAtTheStartWhenTheMovieIsComplete() {
        startPlayer("subtitles.srt");
        _video.getOnCompletionListener().onCompletion(null);
        _sdk.device.settle();
        // On completion the returned position is 0, not the saved 42000, so a later play starts
        // from the beginning.
        assertEquals(0, awaitReturn().getPlayerPosition());
    }

    @Test
    public void returnsTheDrmErrorThatTheDrmClientReports() {
        startPlayer("subtitles.srt");
        // The DRM client is reached through the presenter, its playback use case and its key
        // retriever, so that its own error listener can be fired.
        Object keyRetriever = ReflectionHelpers.getField(ReflectionHelpers.getField(_player._presenter, "_initialisePlaybackUseCase"), "_keyRetriever");
        DrmManagerClient client = ReflectionHelpers.getField(keyRetriever, "_drmManagerClient");
        DrmManagerClient.OnErrorListener errors = ReflectionHelpers.getField(client, "mOnErrorListener");
        errors.onError(client, new DrmErrorEvent(0, DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED, "rights not installed"));
        _sdk.device.settle();

        PlaybackCompleteState state = awaitReturn();
        assertEquals(42000, state.getPlayerPosition());
        assertEquals("WvClassicDrm", state.getPlaybackExceptionType());
        // The message is "Error " followed by the event type and its text;
        // TYPE_RIGHTS_NOT_INSTALLED is 2001, so this reads "Error 2001: rights not installed". The
        // position stays at 42000.
        assertEquals("Error 2001: rights not installed", state.getPlaybackErrorMessage());
    }
}
