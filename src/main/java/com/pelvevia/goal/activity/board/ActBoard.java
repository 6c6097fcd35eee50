package com.pelvevia.goal.activity.board;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The Board tab: shows the board page that the settings screen links to.
 */
public class ActBoard extends Activity {
	String homepage = "http://www.app-maker.example:8080/xe/goal";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Links open inside the tab rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(homepage);
		setContentView(webView);
	}
}
