package com.garvarex.app;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

/**
 * Plays the video whose id comes in the extra "link", on the embedded player page.
 */
public class Video extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        WebView webView = (WebView) findViewById(R.id.videoWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://www.youtube.com/embed/" + getIntent().getStringExtra("link"));
    }
}
