/*
 * Converts URL-safe Base64 ('-' and '_') to the standard alphabet, then decrypts with a new
 * AesCipher built from the current static key and IV.
 */
package com.elverix.nihongo.utils;

public class UrlSafeAesDecrypt {
    public static String decryptUrlSafe(String urlEncoded) throws Exception {
        return new AesCipher().decrypt(urlEncoded.replace('-', '+').replace('_', '/'));
    }
}
