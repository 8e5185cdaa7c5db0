/*
 * Turns a charset name into a Charset and treats an empty name as the platform default.
 */
package app.util;

import java.nio.charset.Charset;

/**
 * Looks up a charset by name.
 */
public final class CharsetResolver {

    private CharsetResolver() {
    }

    /**
     * @param name Charset name
     * @return the platform's default charset for an empty name, else the named charset.
     */
    public static Charset resolve(String name) {
        if (name.isEmpty()) {
            return Charset.defaultCharset();
        }
        // An unknown or illegal name makes Charset.forName throw an unchecked exception; a null
        // name already throws at isEmpty.
        return Charset.forName(name);
    }
}
