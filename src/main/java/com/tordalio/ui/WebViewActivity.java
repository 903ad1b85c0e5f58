/*
 * Shows one full-screen WebView that loads the URL passed in the intent's url extra, with the up
 * arrow enabled so tapping it closes the page.
 */
package com.tordalio.ui;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * 商城页面
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftBtnEnable(true);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
