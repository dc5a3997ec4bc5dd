/*
 * Implements RC4 on bytes: RC4Base builds the 256-entry state from the UTF-8 key, then XORs each
 * data byte with the keystream. The same call encrypts and decrypts, which the text forms use in
 * both directions.
 */
package com.DalreRio.sdk.commom;

import java.nio.charset.StandardCharsets;

/** RC4 stream cipher; text forms are UTF-8 plain text and lower-case hex cipher text. */
public class RC4 {
    public static byte[] RC4Base(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // Key scheduling: key bytes repeat through all 256 swaps, so a 3-byte key is used at
            // i, i+3, i+6 and so on.
            j = (j + s[i] + (k[i % k.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            // The state keeps changing across bytes, so each call starts a fresh stream from the
            // key.
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }

    public static String encodeRC4(String data, String key) {
        StringBuilder sb = new StringBuilder();
        for (byte b : RC4Base(data.getBytes(StandardCharsets.UTF_8), key)) {
            // Two hex digits per byte: byte -1 becomes "ff", so the text is twice the data length.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static String decodeRC4(String data, String key) {
        // Each pair of characters becomes one byte; an odd last character is dropped and non-hex
        // text throws NumberFormatException.
        byte[] b = new byte[data.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(RC4Base(b, key), StandardCharsets.UTF_8);
    }
}
