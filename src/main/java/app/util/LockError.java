/*
 * Unchecked Error subtype that only passes a message and cause to Error.
 */
package app.util;

public final class LockError extends Error {

    public LockError(String message, Throwable cause) {
        super(message, cause);
    }
}
