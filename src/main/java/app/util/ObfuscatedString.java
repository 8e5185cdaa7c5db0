/*
 * Returns its argument unchanged; the class holds no state and cannot be instantiated.
 */
package app.util;

/**
 * Holds the text of obfuscated string literals.
 */
public final class ObfuscatedString {

    private ObfuscatedString() {
    }

    /**
     * Returns the text as stored, unchanged; never null for a non-null argument.
     */
    public static String decode(String text) {
        return text;
    }
}
