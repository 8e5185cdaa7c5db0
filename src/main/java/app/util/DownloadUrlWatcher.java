/*
 * Keeps the PREF_DOWNLOAD_URL preference in step with the text field after every edit; the two
 * earlier TextWatcher callbacks do nothing.
 */
package app.util;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;

import com.welbenix.android.presetupdater.activity.MainActivity;

/**
 * Stores the download URL whenever the user edits it on the main screen.
 */
public final class DownloadUrlWatcher implements TextWatcher {

    public final MainActivity activity;

    public DownloadUrlWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        SharedPreferences.Editor editor = MainActivity.getPrefs(activity).edit();
        // Surrounding spaces are dropped, so "  x  " is stored as "x", and a field holding only
        // spaces counts as empty.
        String url = s.toString().trim();
        // An empty field removes the value, so the URL counts as not set (the default URL, or the
        // taximeter's URL, applies again).
        if (url.length() == 0) {
            editor.remove("PREF_DOWNLOAD_URL");
        } else {
            editor.putString("PREF_DOWNLOAD_URL", url);
        }
        // apply writes to disk asynchronously, so saving on every keystroke does not block the UI
        // thread.
        editor.apply();
    }
}
