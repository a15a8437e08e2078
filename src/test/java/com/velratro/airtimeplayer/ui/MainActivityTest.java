package com.velratro.airtimeplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.velratro.airtimeplayer.R;
import com.velratro.standin.Device;
import com.velratro.standin.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void opensThePortalAndPlaysTheLinkThatItReturns() throws Exception {
		PortalServer portal = new PortalServer();
		portal.trustOnThisJvm();
		Device device = new Device();
		MainActivity main = (MainActivity) device.launch(new Intent(Intent.ACTION_MAIN)
			.setClassName("com.velratro.airtimeplayer", MainActivity.class.getName())
			.putExtra(MainActivity.EXTRA_PORTAL_URL, portal.httpUrl()));

		PortalActivity portalScreen = device.waitFor(PortalActivity.class);
		assertEquals(portal.httpUrl(), portalScreen.getIntent().getDataString());
		WebView webView = (WebView) portalScreen.findViewById(R.id.webView);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "geewv://" + portal.httpsAuthority() + "/movies/9");

		device.waitFor(() -> portal.requests.contains("GET /movies/9?player_version=1.0.0"));
		TextView status = (TextView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		device.waitFor(() -> status.getText().toString().startsWith("Error 1: "));
		portal.stop();
	}
}
