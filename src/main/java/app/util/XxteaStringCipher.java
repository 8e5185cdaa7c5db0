/*
 * Every constructor builds a 16-byte key the same way: SHA-256 over some byte parts, cut to 16
 * bytes. The key is the only state an instance keeps. encrypt puts the digest of the plain bytes
 * in front of them, passes the block to XxteaCipher and Base64-encodes the result. decrypt undoes
 * each of those steps in reverse order and recomputes the digest. Every failure it finds surfaces
 * as a TamperException, so callers need to handle only that one checked error.
 */
package app.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * String cipher built on {@link XxteaCipher}. The encrypted block holds the SHA-256 digest of
 * the plain text followed by the plain text (UTF-8), so a wrong key or altered text is detected
 * on decryption. The result is Base64 (NO_WRAP), safe for preferences and XML.
 */
public final class XxteaStringCipher implements StringCipher {

    private static final String DIGEST = "SHA-256";
    private static final int DIGEST_LENGTH = 32;
    private static final int KEY_LENGTH = 16;

    private final byte[] key;

    /**
     * Key bound to this app and device.
     *
     * @param context Context
     */
    public XxteaStringCipher(Context context) {
        // The key follows this device's id, so a token made here needs the same id, given to the
        // second constructor, to be decrypted elsewhere.
        this(context, UpdateHelper.getInstance(context).getAndroidId());
    }

    /**
     * Key bound to this app and the given device; equals {@link #XxteaStringCipher(Context)}
     * for this device's id.
     *
     * @param context  Context
     * @param deviceId Device id (Android id).
     */
    public XxteaStringCipher(Context context, String deviceId) {
        // deriveKey joins its parts with no separator, so package "ab" with id "c" gives the same
        // key as package "a" with id "bc".
        key = deriveKey(utf8(context.getPackageName()), utf8(deviceId));
    }

    /**
     * Key derived from a password and its salt.
     *
     * @param packageName Package name mixed into the key.
     * @param salt        Salt.
     * @param password    Password.
     */
    public XxteaStringCipher(String packageName, byte[] salt, String password) {
        // The parts are hashed in the order package, salt, password; swapping the order gives a
        // different key.
        key = deriveKey(utf8(packageName), salt, utf8(password));
    }

    @Override
    public String encrypt(String plainText) {
        final byte[] plain = utf8(plainText);
        // The digest always fills the first 32 bytes, so an empty string still gives a 32-byte
        // block.
        final byte[] block = new byte[DIGEST_LENGTH + plain.length];
        System.arraycopy(sha256(plain), 0, block, 0, DIGEST_LENGTH);
        System.arraycopy(plain, 0, block, DIGEST_LENGTH, plain.length);
        return Base64.encodeToString(XxteaCipher.encrypt(block, key), Base64.NO_WRAP);
    }

    @Override
    public String decrypt(String encryptedText) throws TamperException {
        final byte[] encrypted;
        try {
            encrypted = Base64.decode(encryptedText, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new TamperException("Not Base64", e);
        }
        // An encrypted block is whole words plus the length word, and holds at least the digest.
        if ((encrypted.length & 0x3) != 0 || encrypted.length < DIGEST_LENGTH + 4) {
            throw new TamperException("Invalid length");
        }
        // A null result and a block too short to hold the digest are both reported as tampering
        // rather than passed on.
        final byte[] block = XxteaCipher.decrypt(encrypted, key);
        if (block == null || block.length < DIGEST_LENGTH) {
            throw new TamperException("Invalid block");
        }
        final byte[] plain = Arrays.copyOfRange(block, DIGEST_LENGTH, block.length);
        // isEqual compares the stored digest with one recomputed over the remaining bytes. A wrong
        // key or an altered token scrambles the block, so in practice it fails here.
        if (!MessageDigest.isEqual(Arrays.copyOf(block, DIGEST_LENGTH), sha256(plain))) {
            throw new TamperException("Checksum mismatch");
        }
        return new String(plain, StandardCharsets.UTF_8);
    }

    @Override
    public String decode(String encryptedText) throws TamperException {
        // decode is only another name for decrypt and behaves the same.
        return decrypt(encryptedText);
    }

    /**
     * The first 16 bytes of the SHA-256 digest over the parts in order.
     */
    private static byte[] deriveKey(byte[]... parts) {
        final MessageDigest digest = newDigest();
        for (byte[] part : parts) {
            digest.update(part);
        }
        // The 32-byte digest is cut to its first KEY_LENGTH (16) bytes, and that is the key handed
        // to XxteaCipher.
        return Arrays.copyOf(digest.digest(), KEY_LENGTH);
    }

    private static byte[] sha256(byte[] data) {
        return newDigest().digest(data);
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance(DIGEST);
        } catch (NoSuchAlgorithmException e) {
            // every Java and Android platform provides SHA-256
            throw new IllegalStateException(e);
        }
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
