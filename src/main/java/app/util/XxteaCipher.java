/*
 * Encrypts and decrypts byte arrays with the XXTEA cipher over little-endian 32-bit words.
 * Encryption packs the data into ints and appends one word holding the byte length, runs the
 * rounds, and unpacks every word. Decryption runs the rounds backwards and uses that trailing word
 * to drop the zero padding. Keys shorter than 16 bytes are zero-padded to four words. Key bytes
 * past the sixteenth are never read, because mix indexes only key words 0 to 3.
 */
package app.util;

public final class XxteaCipher
{
    
    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        // Output is four bytes per data word plus four for the length word. A 5-byte input becomes
        // 2 data words and 1 length word, which is 12 bytes.
        return toBytes(encryptBlocks(toInts(data, true), toInts(key, false)), false);
    }
    
    /**
     * Returns null when the recovered length word is negative or larger than the decrypted data
     * words hold, for example with a wrong key.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        // The key is packed without a length word so that it matches the packing used by encrypt.
        return toBytes(decryptBlocks(toInts(data, false), toInts(key, false)), true);
    }
    
    private static int[] encryptBlocks(int[] array, int[] key) {
        final int n = array.length - 1;
        // A single word (n == 0) is returned unencrypted. Encrypt never hits this case for
        // non-empty data, because the length word makes at least two words.
        if (n < 1) {
            return array;
        }
        if (key.length < 4) {
            final int[] paddedKey = new int[4];
            System.arraycopy(key, 0, paddedKey, 0, key.length);
            key = paddedKey;
        }
        int z = array[n];
        int y = array[0];
        int shift;
        int p;
        // -1640531527 is the XXTEA delta 0x9E3779B9
        for (int rounds = 52 / (n + 1) + 6, sum = 0; rounds > 0; --rounds) {
            sum += -1640531527;
            // Bits 2 and 3 of sum pick which key word each position uses in this round.
            shift = (sum >>> 2 & 0x3);
            for (p = 0; p < n; ++p) {
                y = array[p + 1];
                z = array[p] + mix(sum, y, z, p, shift, key);
                array[p] = z;
            }
            y = array[0];
            // The last word wraps around and mixes with array[0], which was already updated in
            // this round.
            z = mix(sum, y, z, p, shift, key) + array[n];
            array[n] = z;
        }
        return array;
    }
    
    private static int[] decryptBlocks(int[] array, int[] key) {
        final int n = array.length - 1;
        if (n < 1) {
            return array;
        }
        if (key.length < 4) {
            final int[] paddedKey = new int[4];
            System.arraycopy(key, 0, paddedKey, 0, key.length);
            key = paddedKey;
        }
        int z = array[n];
        int y = array[0];
        // sum starts at rounds times the delta, with int overflow, and steps back by one delta per
        // round. The same wraparound brings it to exactly 0 after that many rounds.
        for (int sum = (52 / (n + 1) + 6) * -1640531527; sum != 0; sum -= -1640531527) {
            final int shift = sum >>> 2 & 0x3;
            int p;
            for (p = n; p > 0; --p) {
                z = array[p - 1];
                y = array[p] - mix(sum, y, z, p, shift, key);
                array[p] = y;
            }
            z = array[n];
            // p is 0 here after the inner loop, so the first word uses key index 0 ^ shift, the
            // same index encryption used for it.
            y = array[0] - mix(sum, y, z, p, shift, key);
            array[0] = y;
        }
        return array;
    }
    
    private static byte[] toBytes(final int[] array, final boolean withLength) {
        final int length = array.length;
        // Four bytes per int; without the length word, every packed byte is returned, including
        // the zero padding.
        int byteCount = length << 2;
        if (withLength) {
            // the last int holds the original byte length
            final int storedLength = array[length - 1];
            // Rejects a length outside 0..4*(words-1), so the length word itself is never returned.
            if (storedLength > byteCount - 4 || storedLength < 0) {
                return null;
            }
            byteCount = storedLength;
        }
        final byte[] result = new byte[byteCount];
        for (int i = 0; i < byteCount; ++i) {
            // Little-endian: for i = 5, the byte comes from word 1 shifted right by 8 bits.
            result[i] = (byte)(array[i >>> 2] >>> ((i & 0x3) << 3) & 0xFF);
        }
        return result;
    }
    
    private static int mix(final int sum, final int y, final int z, final int p, final int shift, final int[] key) {
        return (sum ^ y) + (key[p & 0x3 ^ shift] ^ z) ^ (y << 2 ^ z >>> 5) + (z << 4 ^ y >>> 3);
    }
    
    private static int[] toInts(final byte[] array, final boolean withLength) {
        int count;
        // Rounds the word count up: 5 bytes give 2 words, and the unused high bytes stay zero.
        if ((array.length & 0x3) == 0x0) {
            count = array.length >>> 2;
        }
        else {
            count = (array.length >>> 2) + 1;
        }
        int[] result;
        if (withLength) {
            result = new int[count + 1];
            // The length word sits after the data words, so toBytes reads it from array[length -
            // 1].
            result[count] = array.length;
        }
        else {
            result = new int[count];
        }
        for (int length = array.length, i = 0; i < length; ++i) {
            // Byte i goes into word i / 4 at bit offset 8 * (i % 4), matching the order in which
            // toBytes unpacks.
            result[i >>> 2] |= (array[i] & 0xFF) << ((i & 0x3) << 3);
        }
        return result;
    }
}
