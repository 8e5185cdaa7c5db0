/*
 * A DialogPreference that edits an int with a NumberPicker running from 0 to the maxValue
 * attribute, with 100 as the fallback passed to parseIntOrDefault. onCreateDialogView builds the
 * picker and onBindDialogView sets its range and current value. onDialogClosed keeps the picked
 * value only on a positive result that the change listener accepts. Each setCurrentValue persists
 * the value and refreshes the '?' summary template.
 */
package com.welbenix.android.presetupdater.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.UpdateHelper;

public final class NumberPickerPreference extends DialogPreference {

    private String summaryTemplate;
    private String maxValue;

    private TextView summaryView;
    private NumberPicker picker;
    private int currentValue;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray preferenceAttributes =
                context.obtainStyledAttributes(attrs,
                        com.welbenix.android.presetupdater.R.styleable.NumberPickerPreference);
        maxValue = preferenceAttributes.getString(
                com.welbenix.android.presetupdater.R.styleable.NumberPickerPreference_maxValue);
        preferenceAttributes.recycle();
    }

    /**
     * This constructor does not read maxValue, which stays null so the fallback of 100 applies.
     */
    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateSummary() {
        if ((summaryTemplate != null) && (summaryTemplate.indexOf('?') > -1) &&
                (summaryView != null)) {
            summaryView.setText(summaryTemplate.replace("?", "" + getCurrentValue()));
        }
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // The range is set before setValue so that the value is placed within the new bounds.
        picker.setMinValue(0);
        picker.setMaxValue(UpdateHelper.parseIntOrDefault(maxValue, 100));
        picker.setWrapSelectorWheel(true);
        picker.setValue(getCurrentValue());
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        final CharSequence summary = getSummary();
        if (summary != null) {
            if (summaryTemplate == null) {
                summaryTemplate = summary.toString();
            }
        }
        summaryView = view.findViewById(android.R.id.summary);
        updateSummary();
    }

    @Override
    public View onCreateDialogView() {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        picker = new NumberPicker(getContext());
        picker.setLayoutParams(params);
        // Blocking descendant focus keeps the inner text field from taking focus, so the value is
        // picked by scrolling and the soft keyboard does not open.
        picker.setDescendantFocusability(NumberPicker.
                FOCUS_BLOCK_DESCENDANTS);

        final FrameLayout dialogView = new FrameLayout(getContext());
        dialogView.addView(picker);
        return dialogView;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Clearing focus makes the picker commit any pending text before getValue reads it.
            picker.clearFocus();
            final int newValue = picker.getValue();
            // A change listener can veto the value, and then nothing is stored.
            if (callChangeListener(newValue)) {
                setCurrentValue(newValue);
            }
        }
    }

    @Override
    public Object onGetDefaultValue(TypedArray attributes, int index) {
        // Reads the XML default as an int, or 0 when the attribute is absent.
        return attributes.getInt(index, 0);
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // The restore branch falls back to 0 when nothing is persisted. The other branch unboxes
        // defaultValue, so it needs the Integer that onGetDefaultValue supplies.
        setCurrentValue(
                restoreValue ? getPersistedInt(0) : (Integer) defaultValue);
    }

    private int getCurrentValue() {
        return currentValue;
    }

    private void setCurrentValue(int value) {
        currentValue = value;
        // Every change is written to preferences at once and the summary is redrawn.
        persistInt(currentValue);
        updateSummary();
    }

}
