/*
 * Plain data holder for one kana entry: its hiragana and katakana forms, the romaji spelling and
 * an audio file name, each stored and returned without checks.
 */
package com.elverix.nihongo.model;

public class VocabWord {
    private String audioFile;
    private String hiragana;
    private String katakana;
    private String romaji;

    public String getHiragana() {
        return hiragana;
    }

    public String getKatakana() {
        return katakana;
    }

    /**
     * Returned exactly as it was set; no folder or extension is added.
     */
    public String getAudioFile() {
        return audioFile;
    }

    public String getRomaji() {
        return romaji;
    }

    public void setHiragana(String hiragana) {
        this.hiragana = hiragana;
    }

    public void setKatakana(String katakana) {
        this.katakana = katakana;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public void setRomaji(String romaji) {
        this.romaji = romaji;
    }

}
