/*
 * Launches the app: it initialises GeePortal once per process, asks it for the portal URL and
 * opens that URL in PortalActivity. The link PortalActivity returns is handed to
 * GeePortal.playMovie, and this activity's text view shows each connection and playback callback.
 */
package com.velratro.airtimeplayer.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.melvotro.geeportalsdk.domain.GeePlaybackListener;
import com.melvotro.geeportalsdk.domain.GeePortal;
import com.melvotro.geeportalsdk.domain.GeePortalConnectionListener;
import com.melvotro.geeportalsdk.domain.GeePortalUrlListener;
import com.melvotro.geeportalsdk.entity.MovieDetails;

/**
 * The app's start: initialises GeePortal, opens the portal and plays the link that it returns.
 * The portal and PA URLs may come as extras; none given keeps the SDK's defaults.
 */
public class MainActivity extends Activity implements GeePortalConnectionListener, GeePortalUrlListener, GeePlaybackListener {
	public static final String EXTRA_PORTAL_URL = "portal_url";
	public static final String EXTRA_PA_URL = "pa_url";
	/**
	 * Request code that marks PortalActivity's result in onActivityResult.
	 */
	private static final int PORTAL_REQUEST = 1;

	private TextView _status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A single TextView is the whole screen; show replaces its text with each new status.
		_status = new TextView(this);
		setContentView(_status);
		// GeePortal is initialised once per process; a launcher created again keeps it and its portal screen.
		GeePortal geePortal = GeePortal.getInstance() != null ? GeePortal.getInstance()
			: new GeePortal().initialise(getApplicationContext(), getIntent().getStringExtra(EXTRA_PORTAL_URL), getIntent().getStringExtra(EXTRA_PA_URL));
		// Registered on each creation and unregistered in onDestroy, so a recreated activity does
		// not stay registered twice.
		geePortal.registerConnectionListener(this);
		// A recreated activity has saved state and skips this, so the portal is not opened a
		// second time.
		if(savedInstanceState == null) {
			geePortal.getPortalUrl(this);
		}
	}

	@Override
	protected void onDestroy() {
		// GeePortal's instance exists here because onCreate created or reused it.
		GeePortal.getInstance().unregisterConnectionListener(this);
		super.onDestroy();
	}

	@Override
	public void onPortalUrl(String portalUrl) {
		// The portal URL travels as the intent's data, which PortalActivity reads.
		startActivityForResult(new Intent(this, PortalActivity.class).setData(Uri.parse(portalUrl)), PORTAL_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled portal, another request code or no data starts nothing.
		if(requestCode == PORTAL_REQUEST && resultCode == RESULT_OK && data != null) {
			// The result intent's data string is the movie link to play.
			GeePortal.getInstance().playMovie(data.getDataString(), this);
		}
	}

	private void show(String status) {
		_status.setText(status);
	}

	@Override
	public void onPortalWifiConnected() {
		show("Connected to the aircraft portal");
	}

	@Override
	public void onPortalWifiDisconnected() {
		show("Not connected to the aircraft portal");
	}

	@Override
	public void newerVersionAvailable(String versionName, String versionCode, String url, String releaseNotes, String status) {
		// Shows the name, code and download URL on three lines; release notes and status are not
		// shown.
		show(String.format("%s\n%s\n%s", versionName, versionCode, url));
	}

	@Override
	public void newerVersionNotFound() {
		show("The app is up to date");
	}

	@Override
	public void onNotLaunchedFromPortal(MovieDetails movieDetails) {
		show("Pick a movie in the portal");
	}

	@Override
	public void onDccCheckComplete(MovieDetails movieDetails, String returnUrl) {
		show("This device's compatibility was reported: " + returnUrl);
	}

	@Override
	public void onPlaybackError(int category, String error, String details) {
		// Only the category and error text are shown; details are dropped.
		show(String.format("Error %d: %s", category, error));
	}

	@Override
	public void retrievalInProgress() {
		show("Fetching the movie…");
	}

	@Override
	public void onPlaybackComplete(MovieDetails movieDetails) {
		show("Playback finished");
	}
}
