/*
 * Static helpers for the app. loadWordList reads the encrypted syllable file through
 * readFileAsString, decrypts it through UrlSafeAesDecrypt and maps the JSON array into VocabWord
 * objects. The other helpers cover dp conversion, XOR-copying a stream into a file, and hiding the
 * soft keyboard.
 */
package com.elverix.nihongo.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import com.elverix.nihongo.model.VocabWord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Divides by densityDpi / 160. For example, 1080 px at 480 dpi gives 1080 / 3 = 360 dp.
     */
    public static float pxToDp(float px, Context context) {
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Returns an empty list if the file is missing or empty, or if decryption or the top-level
     * JSON parse fails. A failure partway through the loop keeps the words added before it. An
     * entry that is not an object makes optJSONObject return null, and the NPE that follows is
     * caught by the generic catch. Missing keys become empty strings through optString.
     */
    public static List<VocabWord> loadWordList(Context c) {
        List<VocabWord> words = new ArrayList<>();
        AppDataDir d = AppDataDir.getInstance(c);
        File file = new File(d.getSyllPath() + "/data.txt");
        if (file.exists()) {
            JSONObject object = null;
            String data = readFileAsString(file.getAbsolutePath());
            if (null != data && !data.equals("")) {
                try {
                    data = UrlSafeAesDecrypt.decryptUrlSafe(data);
                    JSONArray arr = new JSONArray(data);
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            object = arr.optJSONObject(i);
                            VocabWord word = new VocabWord();
                            word.setHiragana(object.optString("title_hiragana"));
                            word.setKatakana(object.optString("title_katakana"));
                            word.setRomaji(object.optString("spell"));
                            word.setAudioFile(object.optString("mp3"));
                            words.add(word);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return words;
    }

    /**
     * Casts each byte to one char, so multi-byte UTF-8 is not decoded; this suits ASCII content
     * such as Base64 text. It returns "" for a missing file, and a read error keeps whatever was
     * read before it. Each char appended copies the whole string.
     */
    public static String readFileAsString(String filePath) {
        String content = "";
        File file = new File(filePath);
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                while (fis.available() > 0) {
                    content += (char) fis.read();
                }
            } catch (Exception ex) {
            } finally {
                try {
                    if (null != fis) {
                        fis.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return content;
    }

    /**
     * XORs each byte with a password byte, so running it again with the same password restores the
     * input. The key index restarts at 0 for each 1024-byte chunk. With password "ab", bytes 0 and
     * 1 of every chunk use 'a' and 'b'. An empty password makes i % 0 throw ArithmeticException,
     * which is not caught. The input stream is closed here, so the caller must not reuse it.
     */
    public static void xorEncryptCopy(InputStream in, File out, String password) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            byte[] buffer = new byte[1024];
            byte[] res = new byte[1024];
            int len = 0;
            byte[] data = password.getBytes();
            while ((len = in.read(buffer)) > 0) {
                for (int i = 0; i < res.length; i++) {
                    res[i] = (byte) (buffer[i] ^ data[i % data.length]);
                }
                fos.write(res, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }

    }

    /**
     * Uses the SearchView's window token; it must be attached to a window for the call to take
     * effect.
     */
    public static void hideKeyboard(Context context, SearchView input) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
