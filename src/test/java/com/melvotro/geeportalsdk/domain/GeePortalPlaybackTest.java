package com.melvotro.geeportalsdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.example.player.PlayerActivity;
import com.melvotro.geeportalsdk.R;
import com.melvotro.geeportalsdk.entity.MovieDetails;
import com.melvotro.geeportalsdk.ui.LauncherActivity;
import com.velratro.needle.Needle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GeePortalPlaybackTest {
    private PortalHarness _sdk;

    @Before
    public void setUp() throws Exception {
        _sdk = new PortalHarness(null);
    }

    @After
    public void tearDown() {
        _sdk.portal.stop();
    }

    /**
     * Every movie is served at /movies/1, so calls within one test play the same movie again.
     */
    private PlayerActivity play(String json) {
        _sdk.geePortal.playMovie(_sdk.movie("/movies/1", json), _sdk);
        return _sdk.device.waitFor(PlayerActivity.class);
    }

    /**
     * Sets the result extras the SDK reads back, echoing the player's own content_id, then
     * finishes and settles so the result is handled before the test goes on.
     */
    private void returnFromPlayer(long position, String exceptionType, String message) {
        Activity player = _sdk.device.top();
        player.setResult(Activity.RESULT_OK, new Intent().putExtra("content_id", player.getIntent().getStringExtra("content_id"))
            .putExtra("PlayerPosition", position).putExtra("playbackExceptionType", exceptionType)
            .putExtra("playbackErrorMessage", message));
        player.finish();
        _sdk.device.settle();
    }

    @Test
    public void fetchesStoresAndPlaysAMovieInTheModularPlayer() {
        PlayerActivity player = play(_sdk.movieJson(",\"clientid\":\"client-7\""));
        // retrieving is the first thing heard, before the movie is fetched.
        assertEquals("retrieving", _sdk.heard.get(0));
        // The fetch sends the app version as player_version.
        assertTrue(_sdk.portal.requests.contains("GET /movies/1?player_version=1.0.0"));
        MovieDetails stored = _sdk.currentMovie();
        assertEquals("client-7", stored.getClientId());

        // LauncherActivity is started first, and it is told to use the modular DRM type.
        Intent launcher = _sdk.device.started.get(0);
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals("wvmodular", launcher.getStringExtra("drmType"));
        Intent intent = player.getIntent();
        // The player gets the movie's modular_asset_url as its data and its modular_licenseurl as
        // the licence URL.
        assertEquals(_sdk.portal.httpUrl() + "media/movie.mpd", intent.getDataString());
        // The content id is the stored row id as text, which the player returns and broadcasts to
        // name the movie.
        assertEquals(String.valueOf(stored.getId()), intent.getStringExtra("content_id"));
        assertEquals(_sdk.portal.httpUrl() + "licence", intent.getStringExtra("drm_license_url"));
        // A newly fetched movie starts at position 0.
        assertEquals(0, intent.getLongExtra("playerPositionSaved", -1));
    }

    @Test
    public void reportsAPortalThatCannotServeTheMovie() {
        // Nothing is served at this path, so the portal answers 404.
        _sdk.geePortal.playMovie("geewv://" + _sdk.portal.httpsAuthority() + "/movies/missing", _sdk);
        String portalError = "Portal error: 404-null";
        // Category 1: the message is the no-Wi-Fi text, a newline and the portal error, and the
        // details repeat the portal error, e.g. "Portal error: 404-null".
        assertEquals("error 1: " + _sdk.message(R.string.no_wifi_connection) + "\n" + portalError + " | " + portalError,
            _sdk.await("error"));
    }

    @Test
    public void reportsTheDeviceCompatibilityOfAMovieWithNoAssetForThisDevice() {
        // The compatibility report URL answers 200 with an empty body.
        _sdk.portal.serve("/dcc", 200, "");
        // Only a classic asset is offered and compatibility_check is true, so a compatibility
        // report is sent instead of playback.
        _sdk.geePortal.playMovie(_sdk.movie("/movies/2", "{\"asseturl\":\"http://127.0.0.1/m.wvm\",\"returnurl\":\"http://portal.test/r\","
            + "\"compatibility_check\":true,\"dcc_report_url\":\"" + _sdk.portal.httpUrl() + "dcc\"}"), _sdk);
        String returnUrl = _sdk.await("dcc ").substring("dcc ".length());
        String report = _sdk.portal.requests.stream().filter(request -> request.startsWith("GET /dcc?")).findFirst().get();
        String parameters = report.substring("GET /dcc?".length());
        // The return URL heard is the movie's returnurl with the exact query string that was sent
        // to the report URL.
        assertEquals("http://portal.test/r?" + parameters, returnUrl);
        assertTrue(parameters.contains("result_code=1"));
        assertTrue(parameters.contains("extra_result_info=NO_COMPATIBLE_MOVIE"));
        assertTrue(parameters.contains("movie_played_type=na"));
        assertTrue(parameters.contains("app_version=1.0.0"));
    }

    @Test
    public void reportsAMovieWithNoAssetForThisDeviceAndNoCompatibilityCheck() {
        // The same asset without compatibility_check gives error category 2 with the same text as
        // message and details.
        _sdk.geePortal.playMovie(_sdk.movie("/movies/3", "{\"asseturl\":\"http://127.0.0.1/m.wvm\"}"), _sdk);
        String noCompatibleMovie = _sdk.message(R.string.no_compatible_movie);
        assertEquals("error 2: " + noCompatibleMovie + " | " + noCompatibleMovie, _sdk.await("error"));
    }

    @Test
    public void choosesTheClassicOrModularPlayerByApiLevelAndAssets() {
        final List<String> launched = new ArrayList<>();
        MovieSelector selector = Needle.inst("SDK").create(MovieSelector.class);
        selector.setObserver(new MovieSelector.Observer() {
            public void onError(int errorCode, String reason) { launched.add("none"); }
            public void launchWidevineClassicMovie(MovieDetails movie) { launched.add("classic"); }
            public void launchWidevineModularMovie(MovieDetails movie) { launched.add("modular"); }
            public void onDccCheckComplete(MovieDetails movie, String dccUrl, String dccAppRegUrl) { launched.add("dcc"); }
        });
        // Three asset sets: both players, classic only (modular URL empty) and modular only.
        String both = "{\"asseturl\":\"a.wvm\",\"modular_asset_url\":\"m.mpd\"}";
        String classic = "{\"asseturl\":\"a.wvm\",\"modular_asset_url\":\"\"}";
        String modular = "{\"modular_asset_url\":\"m.mpd\"}";
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            // Pairs of API level and assets; per these six cases classic is used below 18, modular
            // is preferred from 18 when present, and from 23 a classic-only movie gets an error.
            for (Object[] choice : new Object[][] {{17, both}, {17, modular}, {18, both}, {22, classic}, {23, classic}, {23, both}}) {
                // Overrides the API level by reflection; the finally block puts back the real
                // value so later tests are unaffected.
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", choice[0]);
                selector.setMovieDetails(new com.google.gson.Gson().fromJson((String) choice[1], MovieDetails.class));
                selector.execute();
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        }
        // One entry per execute, in the order of the pairs above.
        assertEquals(List.of("classic", "none", "modular", "classic", "none", "modular"), launched);
    }

    @Test
    public void storesThePositionThePlayerReturnsForTheNextResumeAndPlay() {
        play(_sdk.movieJson(""));
        returnFromPlayer(42000, "", "");
        assertEquals("complete 42000", _sdk.await("complete"));
        assertEquals(42000, _sdk.currentMovie().getPlaybackPosition());

        // Resuming starts the player at the position stored from the last result, 42000.
        _sdk.geePortal.resumePlayback(_sdk);
        _sdk.device.waitFor(PlayerActivity.class);
        assertEquals(42000, _sdk.device.top().getIntent().getLongExtra("playerPositionSaved", -1));
        returnFromPlayer(50000, "", "");
        // Waits because the new position is stored after the player finishes, not at once.
        _sdk.device.waitFor(() -> _sdk.currentMovie().getPlaybackPosition() == 50000);

        // Playing the same movie again also starts from the stored 50000.
        assertEquals(50000, play(_sdk.movieJson("")).getIntent().getLongExtra("playerPositionSaved", -1));
    }

    @Test
    public void reportsAPlaybackFailureAndKeepsThePositionOfAFailureAtTheStart() {
        play(_sdk.movieJson(""));
        returnFromPlayer(30000, "", "");
        _sdk.await("complete");

        play(_sdk.movieJson(""));
        // A failure reported at position 0 carries an exception type and the raw error message.
        returnFromPlayer(0, "GEE_SDK_CRYPTO_EXCEPTION", "MediaCodec.CryptoException");
        // Category 4: the type maps to the crypto message and the raw message becomes the details.
        assertEquals("error 4: " + _sdk.message(R.string.crypto_error) + " | MediaCodec.CryptoException", _sdk.await("error"));
        // The failure at 0 does not replace the 30000 stored before; the loose bound allows for
        // later periodic stores.
        assertTrue(_sdk.currentMovie().getPlaybackPosition() >= 30000);
    }

    @Test
    public void resumesNothingWithoutAMovie() {
        _sdk.geePortal.resumePlayback(_sdk);
        // Category 3 with a fixed message and empty details.
        assertEquals("error 3: No previous movies error | ", _sdk.await("error"));
    }

    @Test
    public void storesThePositionThePlayerAnswersToTheMonitorsStateRequest() {
        play(_sdk.movieJson(""));
        // Moving the clock 15 seconds on lets the periodic position store record at least 15000.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        _sdk.device.waitFor(() -> _sdk.currentMovie().getPlaybackPosition() >= 15000);
        long stored = _sdk.currentMovie().getPlaybackPosition();

        String id = String.valueOf(_sdk.currentMovie().getId());
        // Two paused broadcasts: the right id with position 0, and an empty id with 7000; the
        // check below expects neither to change the stored position.
        for (Object[] state : new Object[][] {{id, 0L}, {"", 7000L}}) {
            LocalBroadcastManager.getInstance(_sdk.context).sendBroadcast(new Intent("GeeModularPlayerServiceReceiver")
                .putExtra("command", "playerPaused").putExtra("content_id", (String) state[0])
                .putExtra("playbackPosition", (long) state[1]));
        }
        // Asks for the portal URL and awaits it as a point after which the broadcasts have been
        // handled.
        _sdk.geePortal.getPortalUrl(_sdk);
        _sdk.await("url");
        assertEquals(stored, _sdk.currentMovie().getPlaybackPosition());
    }
}
