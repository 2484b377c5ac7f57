/*
 * Runs a pronunciation question. It shows the current card's Japanese word and romaji, plays the
 * reference audio, and on a tap of the voice button runs speech-to-text, then judges the
 * recognized text against the word. state is 1 only from startRecognition until a success, error,
 * cancel, stopRecognition or rebind, and onSuccess ignores results outside that window. While
 * recognition runs, the voice and sound buttons are disabled, and the success, error and cancel
 * callbacks turn them back on. RECORD_AUDIO is checked on each tap, and without it the listener's
 * onRetry is called instead.
 */
package com.elverix.nihongo.widget.question;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.elverix.nihongo.R;
import com.elverix.nihongo.model.CardDeck;
import com.elverix.nihongo.utils.CircleButton;

import app.speech.SpeechRecognizer;
import app.speech.listener.RecognitionListener;

import lib.core.util.ToastHelper;
import toolkit.util.AppHelper;

public class SpeakingView extends QuestionView implements RecognitionListener {
    public interface SpeakingListener {
        void onWrong(String answer);
        void onCorrect(String answer);
        void onRetry();
    }

    /**
     * These are the permissions that must all be granted before recognition may start.
     */
    private static String[] permissions = new String[] {
            Manifest.permission.RECORD_AUDIO
    };
    private CircleButton voiceButton;
    private TextView romajiText;
    private TextView resultText;
    private Handler handler;
    /**
     * This task restores the please-speak prompt. Any pending run of it is removed whenever
     * recognition ends.
     */
    private Runnable resetHintTask;
    private int pressedColor;
    // 1 while speech recognition is running, -1 otherwise
    private int state;
    private SpeakingListener listener;

    public SpeakingView(Context context, SpeakingListener listener) {
        super(context);
        this.state = -1;
        // The no-argument Handler binds to the looper of the thread that constructs the view.
        this.handler = new Handler();
        resetHintTask = new Runnable() {
            @Override
            public void run() {
                resultText.setText(context.getString(R.string.please_speak));
            }
        };
        this.listener = listener;
    }

    /**
     * Returns only the part before the first slash, so "x/y" gives "x". The result is used both
     * for display and for judging.
     */
    private String getJapaneseWord() {
        String word = this.question.getCurrentCard().getJapanese();
        if (word.contains("/")) {
            String[] words = word.split("/");
            return words[0];
        }
        return word;
    }

    private String getRomajiWord() {
        String word = this.question.getCurrentCard().getRomaji();
        if (word.contains("/")) {
            String[] words = word.split("/");
            return words[0];
        }
        return word;
    }

    /**
     * The voice button is disabled before the recognizer starts, so a second tap cannot start
     * another session. The context must be an Activity, or the cast fails.
     */
    private void startRecognition() {
        applyPressedColor(voiceButton);
        // The maximum is set to 100 so that the scaled volume values from onVolumeChanged map onto
        // this range.
        voiceButton.setMaxLevel(100);
        voiceButton.setProgressLevel(3);
        voiceButton.setPressedColor(pressedColor);
        resultText.setText(context.getString(R.string.please_speak));
        voiceButton.setEnabled(false);
        SpeechRecognizer.getInstance().configure(SpeechRecognizer.RecognitionType.SPEECH_TO_TEXT, this).start("", (Activity)context);
        // Opens the window in which onSuccess accepts a result.
        state = 1;
        soundButton.setEnabled(false);
        soundButton.setColorFilter(context.getResources().getColor(R.color.md_grey_500));
    }

    @Override
    public void onRecognitionCancelled() {
        handler.removeCallbacks(resetHintTask);
        voiceButton.setEnabled(true);
        state = -1;
        soundButton.setEnabled(true);
        soundButton.clearColorFilter();
    }

    @Override
    public void onRecognitionError(String message) {
        handler.removeCallbacks(resetHintTask);
        voiceButton.setEnabled(true);
        state = -1;
        soundButton.setEnabled(true);
        soundButton.clearColorFilter();
        resultText.setText(R.string.tap_to_speak);
        ToastHelper.with(context).show(context.getString(R.string.try_again));
    }

    /**
     * Scales the volume by 20 and truncates it, so 2.5 becomes 50 out of the maximum of 100.
     */
    @Override
    public void onVolumeChanged(float volume) {
        voiceButton.setProgressLevel((int)(volume * 20));
    }

    @Override
    protected void setupViews(Context context) {
        super.setupViews(context);
        this.pressedColor = context.getResources().getColor(R.color.md_amber_300);
        soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                soundButton.clearColorFilter();
                soundPlayer.setPlaying(false);
            }
        });
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!soundPlayer.isPlaying()) {
                    soundPlayer.playVoice(question.getCards()[question.getIndex()].getRomaji() + "_f.ogg");
                    soundButton.setColorFilter(pressedColor);
                }
            }
        });
        voiceButton = findViewById(R.id.myCircleButtonVoice);
        romajiText = findViewById(R.id.myTextViewRomaji);
        resultText = findViewById(R.id.tv_result);

        questionText.setText(context.getString(R.string.quest_type_2));
        resultText.setText(R.string.tap_to_speak);
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission is checked on every tap rather than once, so a permission granted
                // later is picked up.
                if (AppHelper.hasPermissions(context, SpeakingView.permissions)) {
                    startRecognition();
                } else {
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            }
        });
        // A view keeps only one click listener, so this one, not the earlier one, stays on the
        // sound button. It disables the voice button until playback completes, and then the
        // completion listener removes itself.
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                soundPlayer.playVoice(question.getCurrentCard().getRomaji() + "_f.ogg");
                soundButton.setColorFilter(pressedColor);
                voiceButton.setEnabled(false);
                soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        soundButton.clearColorFilter();
                        voiceButton.setEnabled(true);
                        soundPlayer.setPlaying(false);
                        soundPlayer.setOnCompletionListener(null);
                    }
                });
            }
        });
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();
        inflater.inflate(R.layout.layout_quizz_speaking, this);
    }

    public void applyPressedColor(View button) {
        voiceButton.setPressedColor(pressedColor);
    }

    public void checkAnswer(String answer) {
        // The answer counts as right when the recognized text contains the word, ignoring case, so
        // "abc def" matches the word "abc".
        if (answer.toLowerCase().contains(getJapaneseWord().toLowerCase())) {
            this.resultText.setText(this.context.getString(R.string.right) + " " + this.getJapaneseWord());
            if (listener != null) {
                listener.onCorrect(getJapaneseWord());
            }
        } else {
            // The recognized text is split on newlines, and only its first line is shown and
            // reported as the wrong answer.
            String[] suggestions = answer.split("\n");
            this.resultText.setText(this.context.getString(R.string.wrong) + " " + suggestions[0]);
            if (listener != null) {
                listener.onWrong(suggestions[0]);
            }
        }
    }

    /**
     * Closes the recognition window so a late onSuccess is ignored, and stops the player. It does
     * not turn the buttons back on.
     */
    public void stopRecognition() {
        handler.removeCallbacks(resetHintTask);
        this.soundPlayer.stop();
        state = -1;
    }

    @Override
    public void onSuccess(String result) {
        // Results that arrive after a cancel, an error, stopRecognition or a rebind are dropped
        // here.
        if (state == 1) {
            checkAnswer(result);
            handler.removeCallbacks(resetHintTask);
            voiceButton.setEnabled(true);
            state = -1;
            soundButton.setEnabled(true);
            soundButton.clearColorFilter();
        }
    }

    /**
     * Resets state and the buttons, so a result still pending from the previous question is
     * ignored.
     */
    public void bindQuestion(CardDeck question) {
        this.question = question;
        japaneseText.setText(getJapaneseWord());
        romajiText.setText(getRomajiWord());
        voiceButton.setEnabled(true);
        state = -1;
        soundButton.setEnabled(true);
        soundButton.clearColorFilter();
    }

}
