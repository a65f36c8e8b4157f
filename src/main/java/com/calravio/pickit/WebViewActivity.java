package com.calravio.pickit;

import android.os.Bundle;
import android.webkit.WebView;

import com.calravio.pickit.commonui.PickitActivity;

/**
 * Loads the page of its url extra.
 */
public class WebViewActivity extends PickitActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
