package com.velratro.airtimeplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.velratro.airtimeplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PortalActivityTest {
	@Test
	public void loadsTheLaunchUrl() {
		Intent intent = new Intent().setData(Uri.parse("http://portal.test/"));
		PortalActivity activity = Robolectric.buildActivity(PortalActivity.class, intent).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		assertEquals("http://portal.test/", shadowOf(webView).getLastLoadedUrl());
	}
}
