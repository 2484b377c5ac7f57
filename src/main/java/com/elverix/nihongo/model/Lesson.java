package com.elverix.nihongo.model;

import android.content.Context;

import com.elverix.nihongo.utils.PrefsHelper;

/**
 * One study card with a base title plus Chinese and English titles, a reading and timestamps.
 */
public class Lesson {
    private String title;
    private String meaning;
    private String reading;
    private String romaji;
    private long createdAt;
    private long reviewedAt;
    private String titleZh;
    private String titleEn;
    private int level;

    public long getReviewedAt() {
        return reviewedAt;
    }

    /**
     * Same mapping as LocalizedLabel: language 1 gives titleZh, 2 gives titleEn, and any other
     * value gives the base title. A title that was never set comes back as null.
     */
    public String getLocalizedTitle(Context context) {
        int language = PrefsHelper.getInstance(context).getLanguage();
        if (language == 1)
            return titleZh;
        else if (language == 2)
            return titleEn;
        else
            return title;
    }
    public int getLevel() {
        return level;
    }
    public long getCreatedAt() {
        return createdAt;
    }

    public String getMeaning() {
        return meaning;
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

    public void setReviewedAt(long reviewedAt) {
        this.reviewedAt = reviewedAt;
    }

    public void setTitleEn(String englishTitle) {
        this.titleEn = englishTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLevel(int level){
        this.level = level;
    }
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setReading(String reading) {
        this.reading = reading;
    }

    public void ignoreLevel(int level) {
        // do nothing
    }

    public void setTitleZh(String simpleChinessTitle) {
        this.titleZh = simpleChinessTitle;
    }

    public void setRomaji(String romaji) {
        this.romaji = romaji;
    }
}
