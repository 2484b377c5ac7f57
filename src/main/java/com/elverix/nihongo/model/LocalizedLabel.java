/*
 * Holds one label in three text variants and returns the one matching the language stored in
 * PrefsHelper.
 */
package com.elverix.nihongo.model;

import android.content.Context;

import com.elverix.nihongo.utils.PrefsHelper;

public class LocalizedLabel {
    private String defaultText;
    private String firstLangText;
    private String secondLangText;
    private int id;

    public String getDefaultText() {
        return defaultText;
    }
    public int getId() {
        return id;
    }
    /**
     * Language 1 returns firstLangText, 2 returns secondLangText, and any other value, 0 included,
     * returns defaultText. A variant that was never set comes back null.
     */
    public String getLocalizedText(Context context) {
        int language  = PrefsHelper.getInstance(context).getLanguage();
        if (language == 1)
            return this.firstLangText;
        else if (language == 2)
            return this.secondLangText;
        else
            return this.defaultText;
    }

    public void setSecondLangText(String secondLangLabel) {
        this.secondLangText = secondLangLabel;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFirstLangText(String firstLangLabel) {
        this.firstLangText = firstLangLabel;
    }
}
