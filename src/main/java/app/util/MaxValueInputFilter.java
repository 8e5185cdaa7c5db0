/*
 * Android input filter that accepts an edit only when the whole resulting text parses as an int no
 * greater than maxValue.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxValueInputFilter implements InputFilter {
    public int maxValue;

    public MaxValueInputFilter(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Remove the string out of destination that is to be replaced
            StringBuilder builder = new StringBuilder(dest);
            builder.replace(dstart, dend, source.subSequence(start, end).toString());
            // For example, maxValue 100, dest "12" and a typed "5" give 125, so the method returns
            // "" and the keystroke is dropped; text that fails to parse is rejected the same way.
            int input = Integer.parseInt(builder.toString());
            if (input <= maxValue)
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }
}
