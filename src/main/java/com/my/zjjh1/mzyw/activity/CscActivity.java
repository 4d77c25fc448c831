/*
 * Opens the customer-service page in its own screen: onCreate takes the cscUrl extra from the
 * starting intent and loads it into the layout's WebView with JavaScript on.
 */
package com.my.zjjh1.mzyw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.my.zjjh1.mzyw.R;

/**
 * 客服页面：显示游戏传入的cscUrl
 */
public class CscActivity extends Activity {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_csc);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A default WebViewClient keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("cscUrl"));
    }
}
