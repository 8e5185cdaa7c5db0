package app.util;

/**
 * Encrypts strings for storage in preferences and backups and decrypts them again.
 */
public interface StringCipher {

    /**
     * @param plainText Text to encrypt
     * @return Base64 text without line breaks, never empty.
     */
    String encrypt(String plainText);

    /**
     * @param encryptedText Text returned by {@link #encrypt(String)} under the same key.
     * @return The original text.
     * @throws TamperException If the text is not valid, was altered or was encrypted with
     *                         another key.
     */
    String decrypt(String encryptedText) throws TamperException;

    /**
     * Same as {@link #decrypt(String)}.
     */
    String decode(String encryptedText) throws TamperException;
}
