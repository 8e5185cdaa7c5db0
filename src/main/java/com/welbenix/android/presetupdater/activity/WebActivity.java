/*
 * Base screen for the help and privacy pages: subclasses supply getPageUrl, and onCreate loads
 * that address into a WebView with JavaScript enabled and a WebClient attached. The back key steps
 * back through the WebView's history and closes the screen once there is none left. The up button,
 * shown with ic_close, finishes at once.
 */
package com.welbenix.android.presetupdater.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.welbenix.android.presetupdater.R;

import app.util.WebClient;

/**
 * Base activity for web pages.
 */
public class WebActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; onKeyDown relies on it for history navigation.
     */
    private WebView webView;

    // Method for the URL
    public String getPageUrl() { return ""; }

    // Override method
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handle older devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setHomeAsUpIndicator(R.drawable.ic_close);
            bar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebClient(null));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The client and settings are applied before loadUrl so they already cover the first page.
        webView.loadUrl(getPageUrl());
    }

    // Override method
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press is consumed whether the WebView went back or the activity finished; other
        // keys get the default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Override method
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button closes the page outright, skipping any WebView history.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
