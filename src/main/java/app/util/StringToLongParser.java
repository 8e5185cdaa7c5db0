/*
 * Parses a string into a Long in a given radix and returns null instead of throwing. It returns
 * null for empty input, a lone sign, a non-digit, or a value outside the long range. parseLong
 * fixes the radix at ten, and parseLongWithRadix does the work.
 */
package app.util;

public class StringToLongParser extends u90
{
    
    public static final Long parseLong(String identifier) {
        Intrinsics.checkNotNullParameter(identifier, "<this>");
        return StringToLongParser.parseLongWithRadix(identifier, 10);
    }
    
    public static final Long parseLongWithRadix(String s, final int radix) {
        Intrinsics.checkNotNullParameter(s, "<this>");
        nc.a(radix);
        final int length = s.length();
        if (length == 0) {
            return null;
        }
        int index = 0;
        final char firstChar = s.charAt(0);
        // The limit is -Long.MAX_VALUE and widens to Long.MIN_VALUE only after a '-'. So
        // "9223372036854775808" reads all its digits but fails the check below and yields null.
        long limit = -9223372036854775807L;
        boolean negative = true;
        // A first character below '0' must be a sign followed by at least one digit; a lone sign
        // returns null.
        if (Intrinsics.compare(firstChar, 48) < 0) {
            if (length == 1) {
                return null;
            }
            if (firstChar == '-') {
                limit = Long.MIN_VALUE;
                index = 1;
            }
            else {
                if (firstChar != '+') {
                    return null;
                }
                index = 1;
                negative = false;
            }
        }
        else {
            negative = false;
        }
        // digits are accumulated as a negative value so Long.MIN_VALUE fits
        long result = 0L;
        // Preset bound. The first time result falls below it, the bound is recomputed as limit /
        // radix, and falling below that too means the multiply would overflow.
        long limitBeforeMul = -256204778801521550L;
        for (; index < length; index++) {
            final int digit = nc.b(s.charAt(index), radix);
            if (digit < 0) {
                return null;
            }
            if (result < limitBeforeMul) {
                if (limitBeforeMul != -256204778801521550L) {
                    return null;
                }
                limitBeforeMul = limit / radix;
                if (result < limitBeforeMul) {
                    return null;
                }
            }
            final long multiplied = result * radix;
            final long digitValue = digit;
            if (multiplied < limit + digitValue) {
                return null;
            }
            result = multiplied - digitValue;
        }
        // For example, "42" accumulates -4 and then -42, negative is false, and the method returns
        // 42.
        return negative ? Long.valueOf(result) : Long.valueOf(-result);
    }
}
