package com.welbenix.android.presetupdater.activity;

import com.welbenix.android.presetupdater.R;

/**
 * Activity for the help page.
 */
public final class HelpActivity extends WebActivity {

    // Override method
    @Override
    public String getPageUrl() {
        // The address comes from a string resource, so it can differ per locale.
        return getString(R.string.help_url);
    }
}
