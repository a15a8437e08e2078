/*
 * Tests PortalActivity on its own, built by Robolectric from a launch intent whose data is the
 * portal URL. A geewv link, or an intent link with scheme=geewv, must finish the screen with
 * RESULT_OK and the link as result data. Any other link must return false and stay in the WebView.
 * The refresh item must reload, and Up must go back in the WebView while it can, otherwise end the
 * screen.
 */
package com.velratro.airtimeplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.velratro.airtimeplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PortalActivityTest {
	private PortalActivity _activity;
	private WebView _webView;
	private ShadowWebView _shadowWebView;

	@Before
	public void startAsTheLauncherDoes() {
		Intent intent = new Intent().setData(Uri.parse("http://portal.test/"));
		_activity = Robolectric.buildActivity(PortalActivity.class, intent).setup().get();
		_webView = _activity.findViewById(R.id.webView);
		_shadowWebView = shadowOf(_webView);
	}

	/**
	 * True means the activity took the link itself; false leaves the WebView to load it.
	 */
	private boolean tap(String url) {
		return _shadowWebView.getWebViewClient().shouldOverrideUrlLoading(_webView, url);
	}

	@Test
	public void loadsTheLaunchUrl() {
		assertEquals("http://portal.test/", _shadowWebView.getLastLoadedUrl());
	}

	@Test
	public void endsWithAGeewvLink() {
		assertTrue(tap("geewv://portal.test/movies/1"));
		assertTrue(_activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(_activity).getResultCode());
		assertEquals("geewv://portal.test/movies/1", shadowOf(_activity).getResultIntent().getDataString());
	}

	@Test
	public void endsWithTheGeewvLinkOfAnIntentLink() {
		assertTrue(tap("intent://portal.test/movies/2#Intent;scheme=geewv;end"));
		assertEquals("geewv://portal.test/movies/2#Intent;scheme=geewv;end",
			shadowOf(_activity).getResultIntent().getDataString());
	}

	@Test
	public void leavesAnyOtherLinkToTheWebView() {
		assertFalse(tap("http://portal.test/page2"));
		// An intent link whose scheme parameter is not geewv is not taken.
		assertFalse(tap("intent://portal.test/x#Intent;scheme=https;end"));
		assertFalse(_activity.isFinishing());
	}

	@Test
	public void refreshReloads() {
		assertTrue(shadowOf(_activity).clickMenuItem(R.id.menuItemRefresh));
		// One click must lead to exactly one reload.
		assertEquals(1, _shadowWebView.getReloadInvocations());
	}

	@Test
	public void upGoesBackInTheWebViewOrEndsTheScreen() {
		// canGoBack decides the Up item: true goes back once and keeps the screen, false finishes
		// it.
		_shadowWebView.setCanGoBack(true);
		shadowOf(_activity).clickMenuItem(android.R.id.home);
		assertEquals(1, _shadowWebView.getGoBackInvocations());
		assertFalse(_activity.isFinishing());

		_shadowWebView.setCanGoBack(false);
		shadowOf(_activity).clickMenuItem(android.R.id.home);
		assertTrue(_activity.isFinishing());
	}
}
