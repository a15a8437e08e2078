/*
 * Shows a web portal in a WebView and hands a result back to the caller once the page follows a
 * geewv link. onCreate injects the presenter, and init then sets up the toolbar, the progress bar
 * and the WebView, and passes the intent's data URI to the presenter. The presenter calls back
 * navigateToUrl to load that URI, and finishWithData when a link is intercepted. The progress bar
 * is shown when a load starts and hidden in onPageFinished.
 */
package com.velratro.airtimeplayer.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velratro.airtimeplayer.R;
import com.velratro.needle.Needle;

import javax.inject.Inject;

public class PortalActivity extends AppCompatActivity implements IPortalView {
	@Inject
	PortalPresenter _presenter;

	private WebView _webView;
	private ProgressBar _activityIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portal);
		// Injection has to come after setContentView and before init, because init dereferences
		// _presenter as soon as it runs.
		Needle.inst().inject(this);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// The view must be set before setLaunchUri runs below, because that call goes straight
		// back into navigateToUrl on this view.
		_presenter.setView(this);

		_activityIndicator = findViewById(R.id.progressBar);
		// Hidden at first: nothing is loading until a URL is given.
		showActivityIndicator(false);
		_webView = findViewById(R.id.webView);
		WebSettings wvSettings = _webView.getSettings();
		wvSettings.setJavaScriptEnabled(true);
		wvSettings.setLoadWithOverviewMode(true);
		wvSettings.setBuiltInZoomControls(true);
		wvSettings.setSupportZoom(true);
		wvSettings.setAllowFileAccess(true);
		wvSettings.setDomStorageEnabled(true);
		wvSettings.setAppCacheEnabled(true);
		wvSettings.setDisplayZoomControls(false);
		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				showActivityIndicator(true);
				return _presenter.allowNavigateToUrl(url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				showActivityIndicator(false);
			}
		});
		// With no data URI in the intent, nothing is loaded and the WebView stays blank.
		if(this.getIntent().getData() != null) {
			_presenter.setLaunchUri(this.getIntent().getData().toString());
		}
	}

	private void showActivityIndicator(boolean isVisible) {
		_activityIndicator.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.portal_menu, menu);
		return true;
	}

	@Override
	public void navigateToUrl(String url) {
		showActivityIndicator(true);
		_webView.loadUrl(url);
	}

	@Override
	public void finishWithData(String values) {
		Intent output = new Intent();
		output.setData(Uri.parse(values));
		PortalActivity.this.setResult(RESULT_OK, output);
		PortalActivity.this.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home: {
				// The Up button steps back through the WebView history first and closes the
				// activity only when there is no page left to go back to.
				if(_webView.canGoBack()) {
					_webView.goBack();
				} else {
					this.finish();
				}
				return true;
			}
			case R.id.menuItemRefresh: {
				showActivityIndicator(true);
				_webView.reload();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
