package com.melvotro.geeportalsdk.domain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.melvotro.geeportalsdk.entity.MovieDetails;
import com.velratro.needle.Needle;
import com.velratro.standin.Device;
import com.velratro.standin.PortalServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * GeePortal as an app initialises it, on the portal stand-in and a device on Wi-Fi, with
 * listeners that record what they hear.
 */
public class PortalHarness implements GeePlaybackListener, GeePortalConnectionListener, GeePortalUrlListener {
    public final Application context = RuntimeEnvironment.getApplication();
    public final PortalServer portal;
    public final Device device = new Device();
    public final List<String> heard = new CopyOnWriteArrayList<>();
    public final GeePortal geePortal;

    public PortalHarness(String paUrl) throws Exception {
        // The support library keeps one LocalBroadcastManager for the process; each test is a new one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        portal = new PortalServer();
        portal.trustOnThisJvm();
        portal.serve("/airtimeandroid.json", 200, version("1.0.0"));
        onWifi(true);
        GeePortal.setLastState("disable");
        // Given as a passenger's app might: no scheme, no trailing slash.
        geePortal = new GeePortal().initialise(context, portal.httpUrl().replaceAll("^http://|/$", ""), paUrl);
        geePortal.setMovieStatus(0);
        geePortal.setPaStatus(0);
    }

    public static String version(String version) {
        return "{\"title\":\"Airtime Player " + version + "\",\"version\":\"" + version + "\",\"description\":\"What is new\","
            + "\"url\":\"http://store.test/app\",\"positive_button_text\":\"Update\",\"negative_button_text\":\"Later\"}";
    }

    public void onWifi(boolean wifi) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Sends the connectivity change that the system sends, as a sticky broadcast. */
    public void networkChanged() {
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Serves the movie JSON over HTTPS at the path and returns the portal's geewv:// link to it. */
    public String movie(String path, String json) {
        portal.serve(path, 200, json);
        return "geewv://" + portal.httpsAuthority() + path;
    }

    /** A movie with a modular asset, which this API level plays; extra JSON members may follow. */
    public String movieJson(String extra) {
        return "{\"modular_asset_url\":\"" + portal.httpUrl() + "media/movie.mpd\",\"modular_licenseurl\":\""
            + portal.httpUrl() + "licence\",\"returnurl\":\"" + portal.httpUrl() + "return\"" + extra + "}";
    }

    /** Waits for what a listener hears that starts with the prefix, and returns it. */
    public String await(String prefix) {
        device.waitFor(() -> heard.stream().anyMatch(heard -> heard.startsWith(prefix)));
        return heard.stream().filter(heard -> heard.startsWith(prefix)).findFirst().get();
    }

    public MovieDetails currentMovie() {
        return Needle.inst("SDK").create(MovieCache.class).getCurrentMovie();
    }

    public String message(int resId) {
        return context.getString(resId);
    }

    @Override
    public void onPortalWifiConnected() {
        heard.add("connected");
    }

    @Override
    public void onPortalWifiDisconnected() {
        heard.add("disconnected");
    }

    @Override
    public void newerVersionAvailable(String versionName, String versionCode, String url, String releaseNotes, String status) {
        heard.add(String.join("|", "newer", versionName, versionCode, url, releaseNotes, status));
    }

    @Override
    public void newerVersionNotFound() {
        heard.add(Looper.myLooper() == Looper.getMainLooper() ? "not found" : "not found off the main thread");
    }

    @Override
    public void onNotLaunchedFromPortal(MovieDetails movieDetails) {
        heard.add("manual");
    }

    @Override
    public void onDccCheckComplete(MovieDetails movieDetails, String returnUrl) {
        heard.add("dcc " + returnUrl);
    }

    @Override
    public void onPlaybackError(int category, String error, String details) {
        heard.add("error " + category + ": " + error + " | " + details);
    }

    @Override
    public void retrievalInProgress() {
        heard.add("retrieving");
    }

    @Override
    public void onPlaybackComplete(MovieDetails movieDetails) {
        heard.add("complete " + movieDetails.getPlaybackPosition());
    }

    @Override
    public void onPortalUrl(String portalUrl) {
        heard.add("url " + portalUrl);
    }
}
