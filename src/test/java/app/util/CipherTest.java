/*
 * Round-trip and tamper tests for XxteaStringCipher, run under Robolectric. A cipher built from
 * the application context alone must decrypt what a cipher built with the device's Android id
 * encrypts. Ciphers keyed by package, salt and password must agree only when all three match. Any
 * other key, and any text that was altered, truncated or is not Base64, must raise
 * TamperException.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CipherTest {

    /**
     * The one Robolectric application, so every XxteaStringCipher(context) in a test reads the
     * same device identity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** What is encrypted comes back as it was, also "", as Base64 text without line breaks. */
    @Test
    public void decryptGivesBackWhatWasEncrypted() throws Exception {
        StringCipher device = new XxteaStringCipher(context);
        // Passing UpdateHelper's Android id explicitly must give the same key as the context-only
        // constructor, or the decrypt below would throw.
        StringCipher sameDevice = new XxteaStringCipher(context,
                UpdateHelper.getInstance(context).getAndroidId());
        // Covers the empty string, plain ASCII, and non-ASCII text with markup characters, quotes
        // and a newline.
        for (String text : new String[]{"", "secret", "päß <wörd> & \"€\"\n"}) {
            String encrypted = device.encrypt(text);
            // The + in the pattern needs at least one character, so even "" must encrypt to
            // non-empty text, and no line break may appear.
            assertTrue(encrypted, encrypted.matches("[A-Za-z0-9+/]+=*"));
            assertEquals(text, sameDevice.decrypt(encrypted));
            // decode must return the same text as decrypt for valid input.
            assertEquals(text, device.decode(encrypted));
        }
        byte[] salt = "salt".getBytes(StandardCharsets.UTF_8);
        // Two separate instances with the same package, salt and password must derive the same
        // key.
        StringCipher password = new XxteaStringCipher(context.getPackageName(), salt, "pw");
        assertEquals("secret", new XxteaStringCipher(context.getPackageName(), salt, "pw")
                .decrypt(password.encrypt("secret")));
    }

    /** Another password, salt or device id, and altered or foreign text, give TamperException. */
    @Test
    public void wrongKeyOrAlteredTextIsTampering() {
        byte[] salt = "salt".getBytes(StandardCharsets.UTF_8);
        String byPassword = new XxteaStringCipher("pkg", salt, "pw").encrypt("secret");
        assertThrows(TamperException.class,
                () -> new XxteaStringCipher("pkg", salt, "other").decrypt(byPassword));
        assertThrows(TamperException.class, () -> new XxteaStringCipher("pkg",
                "pepper".getBytes(StandardCharsets.UTF_8), "pw").decrypt(byPassword));

        // An explicit device id keys the cipher; changing only the id must break decryption, even
        // of an empty text.
        String byDevice = new XxteaStringCipher(context, "device-1").encrypt("");
        assertThrows(TamperException.class,
                () -> new XxteaStringCipher(context, "device-2").decrypt(byDevice));

        StringCipher cipher = new XxteaStringCipher(context);
        String encrypted = cipher.encrypt("secret");
        char first = encrypted.charAt(0);
        // Replaces the first character with another Base64 letter, so "Q..." becomes "A..." and
        // "A..." becomes "B...", which keeps the input decodable but changes its bytes.
        String altered = (first == 'A' ? 'B' : 'A') + encrypted.substring(1);
        assertNotEquals(encrypted, altered);
        assertThrows(TamperException.class, () -> cipher.decrypt(altered));
        // Dropping four characters removes exactly three bytes, so the rest is still valid Base64
        // but has lost data.
        assertThrows(TamperException.class, () -> cipher.decrypt(encrypted.substring(4)));
        // Non-Base64 input and empty input must both raise TamperException, so callers handle one
        // exception type.
        assertThrows(TamperException.class, () -> cipher.decode("not base64!"));
        assertThrows(TamperException.class, () -> cipher.decrypt(""));
    }
}
