/*
 * Computes the last element a stepped integer progression reaches at or before its end bound,
 * using a modulo whose result is never negative for a positive divisor.
 */
package app.util;

public final class ProgressionUtils {

    /**
     * For divisor > 0 the result is always in [0, divisor). For example, mod(-7, 3) is 2.
     */
    public static final int mod(int dividend, int divisor) {
        int result = dividend % divisor;
        return result >= 0 ? result : result + divisor;
    }

    /**
     * Gives (a - b) mod modulus in [0, modulus) for a positive modulus; reducing each operand
     * first keeps the subtraction from overflowing.
     */
    public static final int differenceModulo(int a, int b, int modulus) {
        return mod(mod(a, modulus) - mod(b, modulus), modulus);
    }

    public static final int getProgressionLastElement(int start, int end, int step) {
        if (step > 0) {
            // The end is pulled back onto the grid from start: for start 1, end 9, step 3,
            // differenceModulo(9, 1, 3) is mod(0 - 1, 3) = 2, giving 7; with start at or past end,
            // end comes back unchanged.
            return start >= end ? end : end - differenceModulo(end, start, step);
        }
        if (step < 0) {
            // Mirrors the positive case: for start 10, end 2, step -3, differenceModulo(10, 2, 3)
            // is mod(1 - 2, 3) = 2, giving 4.
            return start <= end ? end : end + differenceModulo(start, end, -step);
        }
        // A zero step has no last element and always ends here.
        throw new IllegalArgumentException("Step is zero.");
    }
}
