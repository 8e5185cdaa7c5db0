/*
 * Extends the platform NumberPicker and restyles each EditText child added through any of the
 * three addView overloads, with text size 25 and a fixed text colour.
 */
package com.welbenix.android.presetupdater.settings;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public final class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void styleEditText(View child) {
        if (child instanceof EditText) {
            EditText editText = (EditText) child;
            // The one-argument setTextSize uses scaled pixels (sp).
            editText.setTextSize(25.0F);
            editText.setTextColor(Color.parseColor(""));
        }
    }

    @Override
    public void addView(View child) {
        // Overriding all three overloads catches the child whichever overload adds it. The styling
        // runs after super.addView, once the child is attached.
        super.addView(child);
        styleEditText(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        styleEditText(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleEditText(child);
    }

}
