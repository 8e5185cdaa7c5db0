/*
 * Subtype of CipherException whose two constructors pass the message, and the cause when given,
 * straight to the superclass.
 */
package app.util;

/**
 * The encrypted text was altered, or it was encrypted with another key.
 */
public final class TamperException extends CipherException {

    public TamperException(String message) {
        super(message);
    }

    public TamperException(String message, Throwable cause) {
        super(message, cause);
    }
}
