package com.velratro.airtimeplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.player.PlayerActivity;
import com.melvotro.geeportalsdk.domain.GeePortal;
import com.velratro.airtimeplayer.R;
import com.velratro.standin.Device;
import com.velratro.standin.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void opensThePortalOnceAndPlaysTheLinkThatItReturnsAfterTheLauncherIsCreatedAgain() throws Exception {
		// A new process: no GeePortal yet, and no receivers of an earlier test's.
		ReflectionHelpers.setStaticField(GeePortal.class, "sInstance", null);
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		PortalServer portal = new PortalServer();
		portal.trustOnThisJvm();
		// Only the modular keys are served, so the link must lead to the modular player,
		// PlayerActivity.
		portal.serve("/movies/9", 200, "{\"modular_asset_url\":\"" + portal.httpUrl() + "media/movie.mpd\",\"modular_licenseurl\":\""
			+ portal.httpUrl() + "licence\",\"returnurl\":\"" + portal.httpUrl() + "return\"}");
		Device device = new Device();
		MainActivity main = (MainActivity) device.launch(new Intent(Intent.ACTION_MAIN)
			.setClassName("com.velratro.airtimeplayer", MainActivity.class.getName())
			.putExtra(MainActivity.EXTRA_PORTAL_URL, portal.httpUrl()));
		PortalActivity portalScreen = device.waitFor(PortalActivity.class);
		assertEquals(portal.httpUrl(), portalScreen.getIntent().getDataString());
		GeePortal geePortal = GeePortal.getInstance();

		main = (MainActivity) device.recreate(main);
		assertSame(geePortal, GeePortal.getInstance());
		assertSame(portalScreen, device.top());
		// Exactly two starts were recorded, the launcher and the portal screen, so the recreated
		// launcher did not start the portal again.
		assertEquals(2, device.started.size());

		WebView webView = portalScreen.findViewById(R.id.webView);
		// The link uses the https authority, while the fetch below must add player_version=1.0.0
		// to the movie path.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "geewv://" + portal.httpsAuthority() + "/movies/9");
		device.waitFor(PlayerActivity.class);
		assertTrue(portal.requests.contains("GET /movies/9?player_version=1.0.0"));
		device.back();
		// The status is read as the first child of the launcher's content view.
		TextView status = (TextView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		device.waitFor(() -> "Playback finished".equals(status.getText().toString()));
		portal.stop();
	}
}
