/*
 * Shows the help page named by the help_url string resource in a WebView with JavaScript enabled,
 * and gives the action bar a close icon that ends the activity. The back key first steps back
 * through the WebView's page history and only finishes the activity once there is no earlier page.
 */
package com.welbenix.android.presetupdater;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import x.y.z.HelpWebViewClient;

/**
 * Implements the help webview.
 *
 */
public final class HelpActivity extends AppCompatActivity {
    /**
     * HelpActivity webview.
     */
    public WebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SCREEN_ORIENTATION_FULL_USER exists only from API level 18, so older devices fall back
        // to full sensor-based rotation.
        if (android.os.Build.VERSION.SDK_INT >= 18) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_help);
        this.webView = (WebView) findViewById(R.id.webView);
        // The client is installed before loadUrl so it already applies to the first page load.
        this.webView.setWebViewClient(new HelpWebViewClient(this, null));
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        this.webView.loadUrl(getString(R.string.help_url));
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Both branches return true and consume the back key, so the default handling, which would
        // finish the activity, never runs on top of a history step.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up button, which onCreate shows with the close icon.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
