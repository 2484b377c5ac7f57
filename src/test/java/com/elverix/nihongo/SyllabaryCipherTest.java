/*
 * Checks the app's two decryptors against data encrypted here with AesCipher's key and IV:
 * AesCipher takes standard Base64 and UrlSafeAesDecrypt the URL-safe form, and both must give back
 * the plain text. Empty, null and non-block-length input must throw.
 */
package com.elverix.nihongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import com.elverix.nihongo.utils.AesCipher;
import com.elverix.nihongo.utils.UrlSafeAesDecrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The rule J9 rests on: the syllabary list's decryption with the key and IV the app sets.
 */
@RunWith(RobolectricTestRunner.class)
public class SyllabaryCipherTest {

    // --- AesCipher and UrlSafeAesDecrypt, with the key and IV the Application sets

    @Test
    public void decryptsWhatTheAppKeyEncrypted() throws Exception {
        // a text whose ciphertext has both '+' and '/' in Base64, so the URL-safe form differs
        String text = null, standard = null;
        // Raises n until the ciphertext's Base64 holds both '+' and '/', so the URL-safe copy
        // differs in both characters and that path is really exercised.
        for (int i = 0; standard == null || !standard.contains("+") || !standard.contains("/"); i++) {
            text = "[{\"title_hiragana\":\"か\",\"spell\":\"ka\",\"n\":" + i + "}]";
            standard = encrypt(text);
        }
        String urlSafe = standard.replace('+', '-').replace('/', '_');

        // The encrypted text is space-padded, so equality here needs the decryptors to drop
        // trailing spaces whenever padding was added.
        assertEquals(text, new AesCipher().decrypt(standard));
        assertEquals(text, UrlSafeAesDecrypt.decryptUrlSafe(urlSafe));
    }

    @Test
    public void emptyOrMissingInputThrows() {
        assertThrows(Exception.class, () -> new AesCipher().decrypt(""));
        assertThrows(Exception.class, () -> new AesCipher().decrypt(null));
        assertThrows(Exception.class, () -> UrlSafeAesDecrypt.decryptUrlSafe(""));
        // not a whole number of AES blocks
        assertThrows(Exception.class, () -> UrlSafeAesDecrypt.decryptUrlSafe("bm90IGVuY3J5cHRlZA"));
    }

    /** AES/CBC/NoPadding of the space-padded UTF-8 text, as tools/make-data.py writes data.txt. */
    private static String encrypt(String text) throws Exception {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        // Rounds up to whole 16-byte blocks: 37 bytes gives (37 + 15) / 16 * 16 = 48, and 32 stays
        // 32; the spare bytes are spaces.
        byte[] padded = new byte[(plain.length + 15) / 16 * 16];
        java.util.Arrays.fill(padded, (byte) ' ');
        System.arraycopy(plain, 0, padded, 0, plain.length);
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AesCipher.keyString.getBytes(), "AES"),
                new IvParameterSpec(AesCipher.ivString.getBytes()));
        // NO_WRAP keeps the Base64 on one line.
        return Base64.encodeToString(aes.doFinal(padded), Base64.NO_WRAP);
    }
}
