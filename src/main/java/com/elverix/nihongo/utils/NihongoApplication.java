/*
 * Application subclass that creates the shared lists, assigns the static configuration strings and
 * computes the device's smallest width in dp. The AES strings must be set before any AesCipher is
 * constructed, because its constructor reads them.
 */
package com.elverix.nihongo.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import app.constants.TextConstants;
import core.common.app.BaseApplication;
import com.elverix.nihongo.model.Lesson;
import com.elverix.nihongo.model.LocalizedLabel;

import java.util.ArrayList;
import java.util.List;

public class NihongoApplication extends BaseApplication {
    private List<LocalizedLabel> items;
    protected List<Lesson> words;
    public int smallestWidthDp = 360;

    public List<LocalizedLabel> getItems() {
        return items;
    }

    public List<Lesson> getWords() {
        return words;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        items = new ArrayList<>();
        words = new ArrayList<>();
        try {
            // Any exception from this assignment is printed and ignored, so start-up continues.
            TextConstants.prefix = "YOUR_APP_SECRET";
        } catch (Exception e) {
            e.printStackTrace();
        }
        AesCipher.ivString = "YOUR_AES_IV_0016";
        AesCipher.keyString = "YOUR_AES_KEY_016";

        // compute sw:dp
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // getRealSize reports the full display including system bars; getSize subtracts them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(size);
        } else
            display.getSize(size);
        // Takes the shorter side. For example, 1080x2340 px at 480 dpi gives 360 dp.
        int tmp = size.y > size.x ? size.x : size.y;
        smallestWidthDp = (int) AppUtils.pxToDp(tmp, this);
        // Results below 360 are raised to 360, so the value is never smaller.
        if (smallestWidthDp < 360) {
            smallestWidthDp = 360;
        }
    }
}
