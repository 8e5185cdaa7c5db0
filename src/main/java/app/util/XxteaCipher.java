package app.util;

/**
 * XXTEA over little-endian 32-bit words. encrypt appends the plaintext byte length as an extra
 * word, and decrypt reads it back to trim the padding.
 */
public final class XxteaCipher
{
    
    /**
     * Empty input returns the same array. Otherwise the output is 4*ceil(len/4)+4 bytes; for
     * example, 5 bytes become 2 data words plus 1 length word, which is 12 bytes.
     */
    public static byte[] encrypt(byte[] bytes, byte[] bytes2) {
        if (bytes.length == 0) {
            return bytes;
        }
        return toBytes(encryptBlocks(toInts(bytes, true), toInts(bytes2, false)), false);
    }
    
    /**
     * Returns null when the recovered length word is negative or larger than the decrypted data
     * words hold, for example with a wrong key.
     */
    public static byte[] decrypt(byte[] bytes, byte[] bytes2) {
        if (bytes.length == 0) {
            return bytes;
        }
        return toBytes(decryptBlocks(toInts(bytes, false), toInts(bytes2, false)), true);
    }
    
    /**
     * Arrays of fewer than two words come back unchanged. Keys shorter than four words are
     * zero-padded, and only key words 0 to 3 are ever read.
     */
    private static int[] encryptBlocks(int[] array, int[] key_uint32) {
        final int n = array.length - 1;
        if (n < 1) {
            return array;
        }
        if (key_uint32.length < 4) {
            final int[] paddedKey = new int[4];
            System.arraycopy(key_uint32, 0, paddedKey, 0, key_uint32.length);
            key_uint32 = paddedKey;
        }
        int zx = array[n];
        int y = array[0];
        int shift;
        int p;
        // -1640531527 is the XXTEA delta 0x9E3779B9
        for (int rounds = 52 / (n + 1) + 6, sum = 0; rounds > 0; --rounds) {
            sum += -1640531527;
            shift = (sum >>> 2 & 0x3);
            for (p = 0; p < n; ++p) {
                y = array[p + 1];
                zx = array[p] + mix(sum, y, zx, p, shift, key_uint32);
                array[p] = zx;
            }
            y = array[0];
            zx = mix(sum, y, zx, p, shift, key_uint32) + array[n];
            array[n] = zx;
        }
        return array;
    }
    
    private static int[] decryptBlocks(int[] array, int[] key_uint32) {
        final int n = array.length - 1;
        if (n < 1) {
            return array;
        }
        if (key_uint32.length < 4) {
            final int[] paddedKey = new int[4];
            System.arraycopy(key_uint32, 0, paddedKey, 0, key_uint32.length);
            key_uint32 = paddedKey;
        }
        int zx = array[n];
        int y = array[0];
        // sum starts at rounds*delta, wrapping in int, and counts down to exactly 0, undoing the
        // encryption rounds in reverse.
        for (int sum = (52 / (n + 1) + 6) * -1640531527; sum != 0; sum -= -1640531527) {
            final int shift = sum >>> 2 & 0x3;
            int zx2;
            // Walks from the last word down to word 1, the reverse of the encryption order. Word 0
            // is handled after the loop using the updated last word.
            for (zx2 = n; zx2 > 0; --zx2) {
                zx = array[zx2 - 1];
                y = array[zx2] - mix(sum, y, zx, zx2, shift, key_uint32);
                array[zx2] = y;
            }
            zx = array[n];
            y = array[0] - mix(sum, y, zx, zx2, shift, key_uint32);
            array[0] = y;
        }
        return array;
    }
    
    private static byte[] toBytes(final int[] array, final boolean withLength) {
        final int length = array.length;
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
            // Little-endian: byte i is bits 8*(i%4) to 8*(i%4)+7 of word i/4.
            result[i] = (byte)(array[i >>> 2] >>> ((i & 0x3) << 3) & 0xFF);
        }
        return result;
    }
    
    private static int mix(final int sum, final int y, final int z, final int p, final int shift, final int[] key) {
        return (sum ^ y) + (key[p & 0x3 ^ shift] ^ z) ^ (y << 2 ^ z >>> 5) + (z << 4 ^ y >>> 3);
    }
    
    private static int[] toInts(final byte[] array, final boolean withLength) {
        int count;
        // Rounds up to whole words, so a trailing partial word is zero-padded. For example, 5
        // bytes give 2 words.
        if ((array.length & 0x3) == 0x0) {
            count = array.length >>> 2;
        }
        else {
            count = (array.length >>> 2) + 1;
        }
        int[] result;
        if (withLength) {
            result = new int[count + 1];
            // The length word is stored after the data words and is encrypted with them.
            result[count] = array.length;
        }
        else {
            result = new int[count];
        }
        for (int length = array.length, i = 0; i < length; ++i) {
            final int index = i >>> 2;
            result[index] |= (array[i] & 0xFF) << ((i & 0x3) << 3);
        }
        return result;
    }
}
