package com.DalreRio.sdk.commom;

import com.DalreRio.sdk.statistics.interf.DalrerioIHash;

import java.security.MessageDigest;

/**
 * Hashing tool
 */
public class Cryptography {
    /**
     * One shared Hash serves all callers. Each call builds its own MessageDigest, so calls share
     * no digest state.
     */
    private static Hash hash = new Hash();

    /**
     * MD5 hex digest of the string, or null on failure.
     * For details, see Hash.md5
     */
    public static String md5(String str) {
        return hash.md5(str);
    }

    /**
     * SHA-256 hex digest of the string, or null on failure.
     * For details, see Hash.sha256
     */
    public static String sha256(String str) {
        return hash.sha256(str);
    }

    private static class Hash implements DalrerioIHash {

        /**
         * Lowercase hex digits
         */
        private static final char[] hexArray = "0123456789abcdef".toCharArray();

        /**
         * Byte array turns into string
         */
        public static String bytesToHex(byte[] bytes) {
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and prints as
                // "ff". Each byte gives two lowercase chars.
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        }

        /**
         * MD5
         *
         * @param data data
         */
        @Override
        public String md5(String data) {
            // Any failure, including a null argument, ends in the catch and yields null rather
            // than an exception.
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(data.getBytes("UTF-8"));
                byte[] result = md.digest();
                // A 16-byte MD5 digest becomes 32 hex chars, and a 32-byte SHA-256 digest becomes
                // 64.
                return bytesToHex(result);
            } catch (Throwable ignored) {
                return null;
            }
        }

        /**
         * SHA-256
         *
         * @param data data
         */
        @Override
        public String sha256(String data) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.reset();
                md.update(data.getBytes("UTF-8"));
                byte[] result = md.digest();
                return bytesToHex(result);

            } catch (Throwable ignored) {
                return null;
            }
        }
    }

}
