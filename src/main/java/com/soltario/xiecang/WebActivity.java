/*
 * Shows the page named by the openUrl extra in a full-screen WebView with JavaScript on; setting a
 * plain WebViewClient keeps link clicks inside this view instead of handing them to a browser.
 */
package com.soltario.xiecang;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 在应用内打开 intent 的 "openUrl"
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("openUrl"));
    }
}
