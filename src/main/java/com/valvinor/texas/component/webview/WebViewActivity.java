/*
 * Shows a full-screen WebView with JavaScript on and loads the URL from the intent's "URL" extra.
 * A spinner is layered over the page, and showProgress and hideProgress switch it. The
 * TexasWebClient is given this activity through its context field.
 */
package com.valvinor.texas.component.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		TexasWebClient webClient = new TexasWebClient();
		webClient.context = this;
		webView.setWebViewClient(webClient);
		layout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(this);
		// The spinner is added after the WebView, so the FrameLayout draws it on top, centred; it
		// starts visible.
		layout.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}

	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first and closes the activity only when there is no page to
		// go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
