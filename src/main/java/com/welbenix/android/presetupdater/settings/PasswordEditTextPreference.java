/*
 * Keeps the password encrypted in preferences. When the dialog opens, the stored text in the
 * editor is decrypted and selected. When the dialog closes, non-empty text is encrypted before the
 * superclass saves it. Because the parent's updateSummary masks any instance of this class, the
 * summary shows bullets instead of the encrypted text.
 */
package com.welbenix.android.presetupdater.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import app.util.CipherException;
import app.util.XxteaStringCipher;

public final class PasswordEditTextPreference
        extends CustomEditTextPreference {

    private final XxteaStringCipher passwordCipher;

    public PasswordEditTextPreference(Context context) {
        super(context);
        passwordCipher = new XxteaStringCipher(context);
    }

    public PasswordEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        passwordCipher = new XxteaStringCipher(context);
    }

    public PasswordEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        passwordCipher = new XxteaStringCipher(context);
    }

    @Override
    public void onBindDialogView(View view) {
        // The superclass first fills the editor with the persisted, encrypted text, which is
        // decrypted in place here. On CipherException the editor keeps that raw text.
        super.onBindDialogView(view);
        try {
            final String value = passwordCipher.decrypt(
                    getEditText().getText().toString());
            final EditText editText = getEditText();
            editText.setText(value);
            // The whole text is selected so that typing replaces the old password.
            editText.selectAll();
        } catch (CipherException ex) {
            // unable to decrypt, too bad
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        String value = getEditText().getText().toString();
        // Empty input stays empty, so clearing the field saves an empty string rather than an
        // encrypted one.
        if (value.length() > 0) {
            value = passwordCipher.encrypt(value);
        }
        // The encrypted text is written back into the editor before super.onDialogClosed, because
        // EditTextPreference reads the editor text from there on a positive result. A negative
        // result saves nothing.
        getEditText().setText(value);
        super.onDialogClosed(positiveResult);
    }

}
