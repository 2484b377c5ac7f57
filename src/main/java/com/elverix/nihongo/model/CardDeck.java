/*
 * Keeps four Lesson slots, each null until filled, and an index that picks the current card.
 */
package com.elverix.nihongo.model;

public class CardDeck {
    private int index;
    private Lesson[] cards;
    public CardDeck()
    {
        cards = new Lesson[4];
    }

    public int getIndex() {
        return index;
    }

    public Lesson getCurrentCard() {
        // The index must stay within 0 to 3, or this throws.
        return cards[index];
    }

    public Lesson[] getCards() {
        return cards;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
