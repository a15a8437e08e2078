/*
 * Tests when GeePortal opens and closes PaActivity in response to enable and disable messages from
 * a PaServer that its web socket client connects to. Each test builds its harness with the PA URL
 * it needs, so setUp only starts the PA server and tearDown stops both servers. paScreensStarted
 * counts the PaActivity start intents the device recorded.
 */
package com.melvotro.geeportalsdk.domain;

import static org.junit.Assert.assertEquals;

import com.example.player.PlayerActivity;
import com.melvotro.geeportalsdk.ui.PaActivity;
import com.velratro.standin.PaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GeePortalPaTest {
    private PaServer _pa;
    private PortalHarness _sdk;

    @Before
    public void setUp() throws Exception {
        _pa = new PaServer();
    }

    @After
    public void tearDown() {
        _sdk.portal.stop();
        _pa.stop();
    }

    private long paScreensStarted() {
        // Counts every start of PaActivity, including ones that have since finished.
        return _sdk.device.started.stream()
            .filter(intent -> intent.getComponent().getClassName().equals(PaActivity.class.getName())).count();
    }

    @Test
    public void opensAndEndsThePaScreenWhileAMovieIsShown() throws Exception {
        _sdk = new PortalHarness(_pa.url());
        _sdk.device.waitFor(() -> _pa.connectedClients() > 0);
        // An enable while no movie is playing must not open a PA screen; the sleep and settle give
        // the message time to be handled before the count is checked.
        _pa.send("enable");
        Thread.sleep(1000);
        _sdk.device.settle();
        assertEquals(0, paScreensStarted());

        // The movie names the same PA server in pa_base_url.
        String link = _sdk.movie("/movies/1", _sdk.movieJson(",\"pa_base_url\":\"" + _pa.url() + "\""));
        _sdk.geePortal.playMovie(link, _sdk);
        _sdk.device.waitFor(PlayerActivity.class);
        // Sent until the SDK, which reconnects for the movie's PA URL, hears it.
        _sdk.device.waitFor(() -> {
            _pa.send("enable");
            return _sdk.device.top() instanceof PaActivity;
        });
        assertEquals(1, GeePortal.paActivityVisible());
        // A second enable while the PA screen is shown starts no second screen, and disable brings
        // PlayerActivity back to the top.
        _pa.send("enable");
        _pa.send("disable");
        _sdk.device.waitFor(PlayerActivity.class);
        assertEquals(1, paScreensStarted());
        assertEquals(1, GeePortal.movieActivityVisible());
    }

    @Test
    public void connectsToTheMoviesPaServerAfterTheFirstPaUrlFailed() throws Exception {
        // The host contains a space, so the first connection fails.
        _sdk = new PortalHarness("http://pa server:1");
        // Reads the private web socket wrapper by reflection to watch its retry field.
        Object socket = ReflectionHelpers.getField(_sdk.geePortal, "_webSocketWrapper");
        // The failed connect schedules a retry.
        _sdk.device.waitFor(() -> ReflectionHelpers.getField(socket, "retry") != null);
        String link = _sdk.movie("/movies/1", _sdk.movieJson(",\"pa_base_url\":\"" + _pa.url() + "\""));
        _sdk.geePortal.playMovie(link, _sdk);
        _sdk.device.waitFor(PlayerActivity.class);
        // Passes only if the SDK then connects to the pa_base_url of the movie being played.
        _sdk.device.waitFor(() -> _pa.connectedClients() > 0);
    }
}
