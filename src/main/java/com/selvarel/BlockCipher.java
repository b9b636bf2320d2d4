/*
 * Encrypts or decrypts one 64-bit block in place with a 16-round Feistel network over four
 * byte-indexed lookup tables. The four 16-bit chars of message are packed into two ints, high char
 * first. key must hold at least 18 words: 16 for the rounds and two final whitening words.
 */
package com.selvarel;

public class BlockCipher {
    public static int[] crypt(char[] message, int[] key, boolean encrypt) {
        int v1 = (message[0] << 16) + (message[1]);
        int v0 = (message[2] << 16) + (message[3]);

        // Decryption runs the same rounds with the round keys in reverse order
        if (!encrypt) {
            // With an 18-entry key, round i then uses key[17 - i]; the array is reversed in place
            // and put back before returning.
            reverse(key);
        }

        for (int i = 0; i < 16; i++) {
            v1 ^= key[i];
            int temp = v1;
            v1 = v0 ^ ((((Tables.instance.sboxes[0][v1 >>> 24] + Tables.instance.sboxes[1][(v1 >>> 16) & 0xFF]) ^ Tables.instance.sboxes[2][(v1 >>> 8) & 0xFF]) + Tables.instance.sboxes[3][v1 & 0xFF]));
            v0 = temp;
        }

        v0 ^= key[17];
        v1 ^= key[16];

        int[] result = new int[] {v0, v1};

        message[0] = (char) (v0 >>> 16);
        message[1] = (char) v0;
        message[2] = (char) (v1 >>> 16);
        message[3] = (char) v1;

        if (!encrypt) {
            reverse(key);
        }

        return result;
    }

    private static void reverse(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }
}
