package com.elverix.nihongo.model;

import android.content.Context;

import com.elverix.nihongo.utils.PrefsHelper;

/**
 * One phrase: its base title plus Vietnamese and Chinese titles, the Japanese text, a reading and
 * its ids.
 */
public class Lesson {
    private String title;
    private String japanese;
    private String reading;
    private String romaji;
    private long id;
    private long categoryId;
    private String vietnameseTitle;
    private String chineseTitle;
    private int favorite;

    public long getCategoryId() {
        return categoryId;
    }

    /**
     * Same mapping as LocalizedLabel: language 1 gives vietnameseTitle, 2 gives chineseTitle, and any
     * other value gives the base title. A title that was never set comes back as null.
     */
    public String getLocalizedTitle(Context context) {
        int language = PrefsHelper.getInstance(context).getLanguage();
        if (language == 1)
            return vietnameseTitle;
        else if (language == 2)
            return chineseTitle;
        else
            return title;
    }
    public int getFavorite() {
        return favorite;
    }
    public long getId() {
        return id;
    }

    public String getJapanese() {
        return japanese;
    }

    public String getReading() {
        return reading;
    }

    /**
     * Also names the audio asset the lock screen plays: "neko" plays "neko_f.ogg".
     */
    public String getRomaji() {
        return romaji;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setChineseTitle(String chineseTitle) {
        this.chineseTitle = chineseTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFavorite(int favorite){
        this.favorite = favorite;
    }
    public void setId(long id) {
        this.id = id;
    }

    public void setJapanese(String japanese) {
        this.japanese = japanese;
    }

    public void setReading(String reading) {
        this.reading = reading;
    }

    public void ignoreStatus(int status) {
        // do nothing
    }

    public void setVietnameseTitle(String vietnameseTitle) {
        this.vietnameseTitle = vietnameseTitle;
    }

    public void setRomaji(String romaji) {
        this.romaji = romaji;
    }
}
