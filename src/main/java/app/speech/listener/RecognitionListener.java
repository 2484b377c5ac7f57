package app.speech.listener;

/**
 * Outcome of one recognition started through app.speech.SpeechRecognizer. Called on the main
 * thread.
 */
public interface RecognitionListener {
    /** The recognition was dropped because another one was started. */
    void onRecognitionCancelled();

    /** The recognition failed; description is a short English reason, e.g. "No match". */
    void onRecognitionError(String description);

    /** The input level in dB as the recognizer reports it, roughly -2 (silence) to 10 (loud). */
    void onVolumeChanged(float volume);

    /** Every recognized alternative, best first, one per line. */
    void onSuccess(String result);
}
