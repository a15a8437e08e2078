/*
 * Tests GeePortal's portal URL, its Wi-Fi connection reports and its app version check through a
 * PortalHarness. The harness runs a local portal server, puts the device on Wi-Fi and records
 * every listener callback in heard as a short string. Each test triggers a call and then awaits a
 * prefix in heard; heard is cleared before a later step so that await cannot match an entry from
 * an earlier step. The portal's requests list records the requests it served, which lets tests
 * tell whether a check reached the portal and how many version checks ran.
 */
package com.melvotro.geeportalsdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.player.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeePortalConnectionTest {
    /**
     * Built in setUp for each test and stopped in tearDown.
     */
    private PortalHarness _sdk;

    @Before
    public void setUp() throws Exception {
        _sdk = new PortalHarness(null);
    }

    @After
    public void tearDown() {
        // Stops this test's portal server; the next test's harness starts a new one.
        _sdk.portal.stop();
    }

    private long versionChecks() {
        // Version checks carry a language query; the connection check asks for the same path with
        // no query, as the connection tests look for.
        return _sdk.portal.requests.stream().filter(request -> request.startsWith("GET /airtimeandroid.json?language=")).count();
    }

    @Test
    public void givesTheDefaultPortalUrlThenTheReturnUrlOfTheMoviePlayed() {
        assertSame(_sdk.geePortal, GeePortal.getInstance());
        _sdk.geePortal.getPortalUrl(_sdk);
        // The harness passes the portal address with no scheme or trailing slash, yet the URL
        // heard is the full http URL.
        assertEquals("url " + _sdk.portal.httpUrl(), _sdk.await("url"));

        _sdk.geePortal.playMovie(_sdk.movie("/movies/1", _sdk.movieJson("")), _sdk);
        _sdk.device.waitFor(PlayerActivity.class);
        // Cleared so that the await below finds the URL heard after the movie rather than the
        // first one.
        _sdk.heard.clear();
        _sdk.geePortal.getPortalUrl(_sdk);
        // Once a movie has been played, the URL is that movie's returnurl, which movieJson sets to
        // the portal URL plus "return".
        assertEquals("url " + _sdk.portal.httpUrl() + "return", _sdk.await("url"));
    }

    @Test
    public void reportsThePortalConnectedOnWifiWhenItServesItsVersion() {
        // The connectivity broadcast is sent before the listener registers, yet the listener still
        // hears connected.
        _sdk.networkChanged();
        _sdk.geePortal.registerConnectionListener(_sdk);
        _sdk.await("connected");
        assertTrue(_sdk.portal.requests.contains("GET /airtimeandroid.json"));
    }

    @Test
    public void reportsThePortalDisconnectedOffWifiOnAnErrorAndWithoutAVersion() {
        _sdk.geePortal.registerConnectionListener(_sdk);
        // Off Wi-Fi the portal is reported disconnected, and the assertion below shows it was not
        // asked for its version.
        _sdk.onWifi(false);
        _sdk.geePortal.checkPortalWifiConnected();
        _sdk.await("disconnected");
        assertFalse(_sdk.portal.requests.contains("GET /airtimeandroid.json"));

        _sdk.onWifi(true);
        // A 500 status is reported as disconnected even though the body is a valid version.
        _sdk.portal.serve("/airtimeandroid.json", 500, PortalHarness.version("1.0.0"));
        _sdk.heard.clear();
        _sdk.geePortal.checkPortalWifiConnected();
        _sdk.await("disconnected");

        // A 200 status is also reported as disconnected when the body has no version member.
        _sdk.portal.serve("/airtimeandroid.json", 200, "{\"title\":\"Airtime Player\"}");
        _sdk.heard.clear();
        _sdk.geePortal.checkPortalWifiConnected();
        _sdk.await("disconnected");
    }

    @Test
    public void tellsANetworkChangeToTheRegisteredListenerOnly() {
        _sdk.geePortal.registerConnectionListener(_sdk);
        _sdk.networkChanged();
        _sdk.await("connected");

        _sdk.geePortal.unregisterConnectionListener(_sdk);
        _sdk.heard.clear();
        _sdk.networkChanged();
        // Asks for the URL as a marker: once the URL is heard, a single entry in heard shows the
        // unregistered listener heard no connected.
        _sdk.geePortal.getPortalUrl(_sdk);
        _sdk.await("url");
        assertEquals(1, _sdk.heard.size());
    }

    @Test
    public void reportsANewerVersionWithItsTextsOnceOnlyThenNoneOnTheMainThread() {
        // The served 1.0.10 is newer than the app version 1.0.0 that the harness reports to the
        // portal.
        _sdk.portal.serve("/airtimeandroid.json", 200, PortalHarness.version("1.0.10"));
        _sdk.geePortal.registerConnectionListener(_sdk);
        // The five callback strings are, in order, the served title, description, url and positive
        // and negative button texts.
        assertEquals("newer|Airtime Player 1.0.10|What is new|http://store.test/app|Update|Later", _sdk.await("newer"));

        _sdk.geePortal.checkAppVersion();
        // An exact match, not just the prefix, so the callback came on the main thread; the
        // harness records a longer text when it is called on any other thread.
        assertEquals("not found", _sdk.await("not found"));
        // One request in total shows the second check answered without asking the portal again.
        assertEquals(1, versionChecks());
    }

    @Test
    public void reportsNoNewerVersionForAnEqualOrOlderOneOrAFailedRequest() {
        _sdk.geePortal.registerConnectionListener(_sdk);
        // Registering starts the first check, and the harness's default 1.0.0 equals the app
        // version, so no newer version is found.
        _sdk.await("not found");

        _sdk.portal.serve("/airtimeandroid.json", 200, PortalHarness.version("0.9.9"));
        _sdk.heard.clear();
        _sdk.geePortal.checkAppVersion();
        _sdk.await("not found");

        _sdk.portal.serve("/airtimeandroid.json", 404, "");
        _sdk.heard.clear();
        _sdk.geePortal.checkAppVersion();
        _sdk.await("not found");
        // Each of the three checks (equal, older, failed) made its own request.
        assertEquals(3, versionChecks());
    }
}
