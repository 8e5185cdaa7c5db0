/*
 * A ListPreference whose summary is a template with each '?' replaced by the selected entry's
 * label. The template comes from the first summary seen at bind time, and the text is refreshed on
 * every bind and every setValue.
 */
package com.welbenix.android.presetupdater.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public final class CustomListPreference extends ListPreference {

    private String summaryTemplate;

    private TextView summaryView;

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListPreference(Context context) {
        super(context);
    }

    private void updateSummary() {
        if ((summaryTemplate != null) && (summaryTemplate.indexOf('?') > -1) &&
                (summaryView != null)) {
            // getEntry gives the display label, not the stored value. A null label shows as an
            // empty string.
            final CharSequence text = getEntry();
            summaryView.setText(summaryTemplate.replace(
                    "?", text != null ? text : ""));
        }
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
    public void setValue(String value) {
        // The superclass stores the value first, so getEntry already reflects the new selection.
        super.setValue(value);
        updateSummary();
    }

}
