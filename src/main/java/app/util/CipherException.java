/*
 * Checked exception for encrypt and decrypt failures; the two-argument form keeps the underlying
 * cause.
 */
package app.util;

/**
 * A string could not be encrypted or decrypted.
 */
public class CipherException extends Exception {

    public CipherException(String message) {
        super(message);
    }

    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
