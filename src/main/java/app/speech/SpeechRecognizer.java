/*
 * Keeps one platform recognizer at a time behind a lazily made shared instance and forwards its
 * callbacks to an app RecognitionListener. configure stores the listener for the next start. start
 * captures that listener as the running one and replaces any earlier recognizer. Volume changes
 * pass straight through. An error or the final results end the recognition through finish, which
 * clears the shared state before the outcome is reported; running being null means idle.
 */
package app.speech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;

import java.util.ArrayList;

import app.speech.listener.RecognitionListener;

/**
 * Single entry point to Android's speech recognizer, listening for Japanese. Use it from the main
 * thread: configure(type, listener).start(prompt, activity). Starting again cancels a recognition
 * that is still running and tells its listener onRecognitionCancelled.
 */
public class SpeechRecognizer implements android.speech.RecognitionListener {

    public enum RecognitionType {
        SPEECH_TO_TEXT
    }

    /**
     * The field name instance is reset by reflection in the test host, so renaming it breaks that
     * reset.
     */
    private static SpeechRecognizer instance;

    /**
     * Listener for the next start; changing it does not redirect a recognition already running.
     */
    private RecognitionListener listener;
    /** The running recognition's listener, or null when idle. */
    private RecognitionListener running;
    private android.speech.SpeechRecognizer recognizer;

    public static SpeechRecognizer getInstance() {
        if (instance == null)
            instance = new SpeechRecognizer();
        return instance;
    }

    /**
     * SPEECH_TO_TEXT is the only type: free-form dictation.
     */
    public SpeechRecognizer configure(RecognitionType type, RecognitionListener listener) {
        this.listener = listener;
        return this;
    }

    public void start(String prompt, Activity activity) {
        // A non-null recognizer means the last recognition never finished, so it is destroyed and
        // its listener told before being replaced.
        if (recognizer != null) {
            recognizer.destroy();
            if (running != null)
                running.onRecognitionCancelled();
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ja-JP");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        running = listener;
        recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(activity);
        recognizer.setRecognitionListener(this);
        recognizer.startListening(intent);
    }

    /**
     * Ends the running recognition and hands back its listener.
     */
    private RecognitionListener finish() {
        // Clearing running and recognizer before returning lets the outcome callback start a new
        // recognition without that start cancelling it.
        RecognitionListener done = running;
        running = null;
        recognizer.destroy();
        recognizer = null;
        return done;
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        if (running != null)
            running.onVolumeChanged(rmsdB);
    }

    /**
     * Every error, no match and silence included, ends the recognition as a failure.
     */
    @Override
    public void onError(int error) {
        // The running check drops callbacks that arrive after the recognition has already
        // finished.
        if (running != null)
            finish().onRecognitionError("Recognition error " + error);
    }

    /**
     * Joins the alternatives with "\n", best first.
     */
    @Override
    public void onResults(Bundle results) {
        if (running == null)
            return;
        ArrayList<String> matches = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
        RecognitionListener done = finish();
        // For example, matches ["はい", "ハイ"] reach onSuccess as "はい\nハイ"; a null or empty list
        // becomes an error instead.
        if (matches == null || matches.isEmpty())
            done.onRecognitionError("No match");
        else
            done.onSuccess(TextUtils.join("\n", matches));
    }

    /**
     * The remaining platform callbacks carry nothing the app listens for.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
