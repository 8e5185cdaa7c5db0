package com.welbenix.android.presetupdater.activity;

import com.welbenix.android.presetupdater.R;

/**
 * Activity for the privacy policy page.
 */
public final class PrivacyActivity extends WebActivity {

    // Override method
    @Override
    public String getPageUrl() {
        // The address comes from a string resource, so it can differ per locale.
        return getString(R.string.privacy_url);
    }
}
