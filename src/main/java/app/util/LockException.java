/*
 * Unchecked exception with an optional message and no added fields or behaviour.
 */
package app.util;

public final class LockException extends RuntimeException {
    public LockException() {
    }
    public LockException(String message) {
        super(message);
    }
}
