/*
 * An EditTextPreference that clamps numeric input to optional minValue/maxValue XML attributes.
 * Its summary comes from a template in which each '?' is replaced by the current text, and
 * password input is masked with bullets. onBindView captures the template and the summary
 * TextView, and both binding and setText refresh the summary. The dialog editor gets a Done action
 * handled by EditorActionHandler.
 */
package com.welbenix.android.presetupdater.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.util.UpdateHelper;
import app.util.EditorActionHandler;

public class CustomEditTextPreference extends EditTextPreference {

    public String summaryTemplate;
    public String minValue;
    public String maxValue;

    /**
     * Null until the first onBindView, so updateSummary does nothing before the view is bound.
     */
    public TextView summaryView;

    public CustomEditTextPreference(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads minValue and maxValue. With the other constructors both stay
     * null and no clamping happens.
     */
    public CustomEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray preferenceAttributes =
                context.obtainStyledAttributes(attrs,
                        com.welbenix.android.presetupdater.R.styleable.CustomEditTextPreference);
        minValue = preferenceAttributes.getString(
                com.welbenix.android.presetupdater.R.styleable.CustomEditTextPreference_minValue);
        maxValue = preferenceAttributes.getString(
                com.welbenix.android.presetupdater.R.styleable.CustomEditTextPreference_maxValue);
        // A TypedArray must be recycled after its values are read.
        preferenceAttributes.recycle();
    }

    public CustomEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateSummary() {
        String text = getText();
        final EditText editor = getEditText();
        final int inputType = editor.getInputType();
        // Input type 0x91 (text plus visible password) passes the first test because 0x91 & 0x80 =
        // 0x80, but 0x91 & 0x90 = 0x90, so it is not masked. Plain password, 0x81, is masked.
        // Empty text is never masked.
        if (((((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD) &&
                ((inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD))
                || (this instanceof PasswordEditTextPreference)) && !TextUtils.isEmpty(text)) {
            // Always eight bullets, whatever the real length.
            text = "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022";
        }
        // Each '?' in the template is replaced, and null text becomes an empty string.
        if ((summaryTemplate != null) && (summaryTemplate.indexOf('?') > -1) &&
                (summaryView != null)) {
            summaryView.setText(summaryTemplate.replace("?", text != null ? text : ""));
        }
    }

    @Override
    public void onAddEditTextToDialogView(View dialogView, EditText editText) {
        super.onAddEditTextToDialogView(dialogView, editText);
        // OR-ing keeps the editor's existing IME options and adds the Done action and
        // no-fullscreen mode.
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_ACTION_DONE |
                EditorInfo.IME_FLAG_NO_FULLSCREEN);
        editText.setOnEditorActionListener(new EditorActionHandler(this));
        editText.requestFocus();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        final CharSequence summary = getSummary();
        if (summary != null) {
            // Only the first non-null summary becomes the template. Later binds reuse it.
            if (summaryTemplate == null) {
                summaryTemplate = summary.toString();
            }
        }
        summaryView = view.findViewById(android.R.id.summary);
        updateSummary();
    }

    @Override
    public void setText(String text) {
        String newText = text;
        // Example with min "5" and max "60": "3" becomes "5", "90" becomes "60" and "30" is kept.
        // The max test uses newText, so a value raised to the minimum is also checked against the
        // maximum.
        if ((minValue != null) && (UpdateHelper.parseIntOrDefault(text, 0) <
                UpdateHelper.parseIntOrDefault(minValue, 0))) {
            newText = minValue;
        }
        if ((maxValue != null) && (UpdateHelper.parseIntOrDefault(newText, 0) >
                UpdateHelper.parseIntOrDefault(maxValue, 0))) {
            newText = maxValue;
        }
        super.setText(newText);
        updateSummary();
    }

}
