/*
 * A pronunciation-check dialog. It shows the first variant of a phrase's Japanese text and
 * reading, plays a recorded voice on tap, and runs speech recognition to compare what the user
 * says with the expected Japanese. bindPhrase must run before either button is used, because both
 * listeners read the phrase field. The state field gates results: startListening sets it to 1,
 * onSuccess acts only while it is 1, and success, error, cancel, dismiss and rebinding each reset
 * it to -1 and re-enable the buttons. The context must be an Activity, since it is cast for the
 * recognizer.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.nihongo.R;
import com.elverix.nihongo.model.Lesson;
import com.elverix.nihongo.utils.AudioPlayer;
import com.elverix.nihongo.utils.CircleButton;

import app.speech.SpeechRecognizer;
import app.speech.listener.RecognitionListener;
import lib.core.util.ToastHelper;

public class VoiceCheckDialog extends Dialog implements RecognitionListener {
    private Context context;
    private ImageView listenImage;
    private CircleButton voiceButton;
    private TextView japaneseText;
    private TextView romajiText;
    private TextView resultText;
    // 1 while waiting for a speech result, -1 otherwise
    private int state = -1;
    private Handler handler = new Handler();
    private AudioPlayer audioPlayer;
    private Lesson phrase;

    public VoiceCheckDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_checkvoice);
        audioPlayer = AudioPlayer.getInstance(context);
        japaneseText = findViewById(R.id.myTextViewJapanese);
        romajiText = findViewById(R.id.myTextViewRomaji);
        resultText = findViewById(R.id.tv_result);
        Button checkButton = findViewById(R.id.myButtonCheck);
        listenImage = findViewById(R.id.myImageViewListen);
        voiceButton = findViewById(R.id.myCircleButtonVoice);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is the romaji field plus "_f.ogg"; romaji "ohayou" plays
                // "ohayou_f.ogg". The voice button is disabled while the clip plays.
                audioPlayer.playVoice(phrase.getRomaji()+"_f.ogg");
                listenImage.setColorFilter(context.getResources().getColor(R.color.md_amber_300));
                voiceButton.setEnabled(false);
                audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        listenImage.clearColorFilter();
                        voiceButton.setEnabled(true);
                        // The listener removes itself, so it runs once and later playback does not
                        // re-enable the buttons.
                        audioPlayer.setOnCompletionListener(null);
                    }
                });
            }
        });
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startListening();
            }
        });
        // Assigned last, but the listeners read context only when clicked, which happens after
        // construction.
        this.context = context;
    }

    private String getJapaneseAnswer(){
        String japanese = phrase.getJapanese();
        // Only the text before the first slash counts; "watashi/boku" gives "watashi". Text
        // without a slash is returned whole.
        return japanese.contains("/")?japanese.split("/")[0]:japanese;
    }

    private String getRomajiAnswer(){
        String romaji = phrase.getReading();
        return romaji.contains("/")?romaji.split("/")[0]:romaji;
    }

    private void startListening() {
        tintVoiceButton(voiceButton);
        voiceButton.setMaxLevel(100);
        // Scale 0 to 100 with a small starting level until onVolumeChanged reports real volume.
        voiceButton.setProgressLevel(3);
        voiceButton.setPressedColor(context.getResources().getColor(R.color.md_amber_300));
        resultText.setText(context.getString(R.string.please_speak));
        voiceButton.setEnabled(false);
        // The cast throws ClassCastException if the dialog was built with a non-Activity context.
        SpeechRecognizer.getInstance().configure(SpeechRecognizer.RecognitionType.SPEECH_TO_TEXT, this).start("", (Activity) context);
        state = 1;
        listenImage.setEnabled(false);
        listenImage.setColorFilter(context.getResources().getColor(R.color.md_grey_500));
    }

    @Override
    public void onRecognitionCancelled() {
        handler.removeCallbacks(promptRunnable);
        voiceButton.setEnabled(true);
        state = -1;
        listenImage.setEnabled(true);
        listenImage.clearColorFilter();
    }

    @Override
    public void onRecognitionError(String description) {
        resultText.setText(R.string.tap_to_speak);
        ToastHelper.with(context).show(context.getString(R.string.try_again));
        handler.removeCallbacks(promptRunnable);
        voiceButton.setEnabled(true);
        state = -1;
        listenImage.setEnabled(true);
        listenImage.clearColorFilter();
    }

    @Override
    public void onVolumeChanged(float volume) {
        // Volume is scaled by 20 and truncated; 2.57 gives level 51 of 100.
        voiceButton.setProgressLevel((int)(20 * volume));
    }

    @Override
    public void dismiss() {
        // Resetting state makes a result that arrives after closing be ignored; stopping the
        // player ends any clip still playing.
        super.dismiss();
        handler.removeCallbacks(promptRunnable);
        state = -1;
        audioPlayer.stop();
    }

    public void tintVoiceButton(View voiceButton) {
        this.voiceButton.setPressedColor(context.getResources().getColor(R.color.md_amber_300));
    }

    public void showResult(String listeningResult) {
        // A case-insensitive substring check of the expected first variant against the whole
        // recognized text, so extra words still count as right; "Ohayou gozaimasu" contains
        // "ohayou".
        Boolean rightSpeaking = listeningResult.toLowerCase().contains(getJapaneseAnswer().toLowerCase());
        if (rightSpeaking) {
            resultText.setText("Right: " + getJapaneseAnswer());
            return;
        }
        // On a mismatch only the first line is shown; "abc\ndef" gives "Wrong: abc".
        String[] tokens = listeningResult.split("\n");
        resultText.setText("Wrong: " + tokens[0]);
    }

    @Override
    public void onSuccess(String result) {
        // Results arriving while not listening, after dismiss or a rebind, are dropped.
        if (state == 1) {
            showResult(result);
            handler.removeCallbacks(promptRunnable);
            voiceButton.setEnabled(true);
            state = -1;
            listenImage.setEnabled(true);
            listenImage.clearColorFilter();
        }
    }

    private Runnable promptRunnable = new Runnable() {
        @Override
        public void run() {
            resultText.setText(context.getString(R.string.please_speak));
        }
    };

    /**
     * Resets the UI for the new phrase; state -1 discards any pending recognition result and the
     * progress level returns to 0.
     */
    public void bindPhrase(Lesson phrase){
        this.phrase=phrase;
        japaneseText.setText(getJapaneseAnswer());
        romajiText.setText(getRomajiAnswer());
        voiceButton.setEnabled(true);
        state = -1;
        listenImage.setEnabled(true);
        listenImage.clearColorFilter();
        voiceButton.setProgressLevel(0);
        resultText.setText(context.getString(R.string.touch_microphone));
    }

}
