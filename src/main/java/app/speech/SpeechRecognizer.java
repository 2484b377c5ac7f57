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
 * thread: configure(type, listener).start(prompt, activity). Only one recognition runs at a time;
 * starting a new one cancels the running one and tells that one's listener, if it is another
 * listener, onRecognitionCancelled.
 */
public class SpeechRecognizer {

    public enum RecognitionType {
        SPEECH_TO_TEXT
    }

    /** Language tag passed to the recognizer. */
    private static final String LANGUAGE = "ja-JP";

    private static SpeechRecognizer instance;

    private RecognitionType type = RecognitionType.SPEECH_TO_TEXT;
    private RecognitionListener listener;
    /** The running recognition, or null when idle. */
    private Session session;

    private SpeechRecognizer() {
    }

    public static synchronized SpeechRecognizer getInstance() {
        if (instance == null) {
            instance = new SpeechRecognizer();
        }
        return instance;
    }

    /**
     * Sets what the next start() recognizes and who hears about it. A recognition that is already
     * running keeps reporting to the listener it was started with.
     */
    public SpeechRecognizer configure(RecognitionType type, RecognitionListener listener) {
        this.type = type;
        this.listener = listener;
        return this;
    }

    /**
     * Starts listening through a recognizer bound to the activity. Results arrive later through
     * the configured listener; an unavailable recognition service shows up as
     * onRecognitionError.
     */
    public void start(String prompt, Activity activity) {
        if (session != null) {
            Session old = session;
            session = null;
            old.close();
            // A listener starting again just goes on listening, so only another one is told.
            if (old.listener != null && old.listener != listener) {
                old.listener.onRecognitionCancelled();
            }
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        switch (type) {
            case SPEECH_TO_TEXT:
            default:
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                break;
        }
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LANGUAGE);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        if (prompt != null) {
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        }

        android.speech.SpeechRecognizer recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(activity);
        Session started = new Session(recognizer, listener);
        session = started;
        recognizer.setRecognitionListener(started);
        recognizer.startListening(intent);
    }

    /**
     * Short reason for a recognizer error code.
     */
    private static String describeError(int error) {
        switch (error) {
            case android.speech.SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "Network timeout";
            case android.speech.SpeechRecognizer.ERROR_NETWORK:
                return "Network error";
            case android.speech.SpeechRecognizer.ERROR_AUDIO:
                return "Audio recording error";
            case android.speech.SpeechRecognizer.ERROR_SERVER:
                return "Server error";
            case android.speech.SpeechRecognizer.ERROR_CLIENT:
                return "Client error";
            case android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "No speech input";
            case android.speech.SpeechRecognizer.ERROR_NO_MATCH:
                return "No match";
            case android.speech.SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "Recognizer busy";
            case android.speech.SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "Insufficient permissions";
            default:
                return "Recognition error " + error;
        }
    }

    /**
     * One recognition. Its callbacks are dropped once it is no longer the running one, so a
     * late answer from a cancelled recognizer never reaches the next listener.
     */
    private class Session implements android.speech.RecognitionListener {
        final android.speech.SpeechRecognizer recognizer;
        final RecognitionListener listener;

        Session(android.speech.SpeechRecognizer recognizer, RecognitionListener listener) {
            this.recognizer = recognizer;
            this.listener = listener;
        }

        private boolean isCurrent() {
            return session == this;
        }

        /** Ends this recognition; the caller has already taken it out of session. */
        void close() {
            recognizer.cancel();
            recognizer.destroy();
        }

        private void finish() {
            session = null;
            recognizer.destroy();
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            if (isCurrent() && listener != null) {
                listener.onVolumeChanged(rmsdB);
            }
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        /**
         * Every error ends the recognition as a failure, including no match and speech timeout,
         * so a silent or unclear attempt is never scored as an answer.
         */
        @Override
        public void onError(int error) {
            if (!isCurrent()) {
                return;
            }
            finish();
            if (listener != null) {
                listener.onRecognitionError(describeError(error));
            }
        }

        /**
         * Joins the alternatives with "\n", best first. No alternatives counts as no match.
         */
        @Override
        public void onResults(Bundle results) {
            if (!isCurrent()) {
                return;
            }
            finish();
            ArrayList<String> matches = results == null ? null
                    : results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
            if (listener == null) {
                return;
            }
            if (matches == null || matches.isEmpty()) {
                listener.onRecognitionError(describeError(android.speech.SpeechRecognizer.ERROR_NO_MATCH));
            } else {
                listener.onSuccess(TextUtils.join("\n", matches));
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
