/*
 * Immutable value pair; both fields are set once in the constructor and only read afterwards.
 */
package com.elverix.nihongo.widget.taggroup;

/**
 * A picked key: its position in the keyboard and its text.
 */
public class IndexedTag {
    private final int index;
    private final String text;

    public IndexedTag(int index, String text) {
        this.index = index;
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }
}
