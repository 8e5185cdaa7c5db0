/*
 * Treats the keyboard's Done action on the preference's text field like the dialog's OK button.
 */
package app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.welbenix.android.presetupdater.settings.CustomEditTextPreference;

/**
 * Closes the edit dialog of a {@link CustomEditTextPreference} as the OK button would when the
 * keyboard's Done action is pressed.
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {

    public final CustomEditTextPreference preference;

    public EditorActionHandler(CustomEditTextPreference preference) {
        this.preference = preference;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions return false, so the TextView's default handling still runs for them.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        final Dialog dialog = preference.getDialog();
        // With no dialog showing, nothing is saved, but Done is still reported as handled.
        if (dialog != null) {
            // Records OK as the clicked button; dismissing then saves the text in onDialogClosed.
            preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            dialog.dismiss();
        }
        // Returning true consumes Done, so the keyboard does not act on it a second time.
        return true;
    }
}
