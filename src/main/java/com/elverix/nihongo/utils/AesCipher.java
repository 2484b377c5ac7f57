/*
 * Decrypts Base64 text with AES in CBC mode and no padding, using a key and IV taken from the two
 * static strings. The strings are read when an instance is constructed, so they must be assigned
 * first. NihongoApplication.onCreate does this, and UrlSafeAesDecrypt builds a fresh instance per
 * call.
 */
package com.elverix.nihongo.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String ivString = "YOUR_DEFAULT_IV";
    public static String keyString = "YOUR_DEFAULT_KEY";

    private Cipher cipher;
    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    /**
     * The string bytes use the platform default charset, and AES needs a 16, 24 or 32 byte key and
     * a 16 byte IV. If getInstance fails, cipher stays null and every later decrypt call fails
     * inside its try, which wraps the error.
     */
    public AesCipher() {
        this.ivSpec = new IvParameterSpec(ivString.getBytes());
        this.keySpec = new SecretKeySpec(keyString.getBytes(), "AES");

        try {
            this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (Exception e) {
        }
    }

    /**
     * Throws for null or empty input, and on failure puts the cause's message and the input text
     * into the thrown message. On success the result is decoded as UTF-8, and trim then drops
     * leading and trailing characters at or below U+0020.
     */
    public String decrypt(String encrypted) throws Exception {
        if (encrypted == null || encrypted.length() == 0)
            throw new Exception("Empty string");

        byte[] decrypted = null;
        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            decrypted = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage() + " {" + encrypted + "}");
        }
        return new String(decrypted, "UTF-8").trim();
    }
}
