/*
 * Returns the ICU digit strings held by the given DecimalFormatSymbols.
 */
package app.util;

import android.icu.text.DecimalFormatSymbols;

public final class DigitStringsHelper {
  public static String[] digitStrings(DecimalFormatSymbols decimalFormatSymbols) {
    return decimalFormatSymbols.getDigitStrings();
  }
}
