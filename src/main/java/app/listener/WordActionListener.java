package app.listener;

/**
 * Actions on a phrase row of a word list; position is the row's index in the list.
 */
public interface WordActionListener {
    /** Plays the phrase's voice. */
    void onPlay(int position);

    /** Starts the pronunciation check for the phrase. */
    void onRecord(int position);
}
