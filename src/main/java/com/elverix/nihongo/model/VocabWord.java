package com.elverix.nihongo.model;

/**
 * Plain holder for one vocabulary entry; every field stays null until its setter is called and is
 * returned as stored.
 */
public class VocabWord {
    private String meaning;
    private String kanji;
    private String kana;
    private String romaji;

    public String getKanji() {
        return kanji;
    }

    public String getKana() {
        return kana;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getRomaji() {
        return romaji;
    }

    public void setKanji(String kanji) {
        this.kanji = kanji;
    }

    public void setKana(String kana) {
        this.kana = kana;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setRomaji(String romaji) {
        this.romaji = romaji;
    }

}
