package com.velmenia.utracker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velmenia.utracker.R;
import com.velmenia.utracker.ui.view.TopTitleBarView;

/**
 * Shows the web page of the "LINK" extra under the "TITLE" extra; without a link the page stays
 * blank, without a title the bar has none.
 */
public class MoreStuffActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_stuff_main);

		TopTitleBarView topBar = (TopTitleBarView) findViewById(R.id.top_bar);
		topBar.hideActionTxt();
		String title = getIntent().getStringExtra("TITLE");
		if (title != null) {
			topBar.setTitle(title);
		}

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links followed inside the page open here too, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		String link = getIntent().getStringExtra("LINK");
		if (link != null) {
			webView.loadUrl(link);
		}
	}
}
