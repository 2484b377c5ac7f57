/*
 * Runs a timed quiz one round at a time. onCreate loads the phrase list, and initViews wires the
 * buttons and sound. showQuestion picks a random phrase, turns its answer into shuffled
 * one-character keys and restarts a one-second Handler tick. Tapping a key moves it into
 * pickedTags and the answer row; once every key is used, checkAnswer compares the typed text with
 * answer and opens a result dialog, whose buttons lead back through nextRound to showQuestion.
 * letters, pickedTags, answer and questionIndex are shared state that showQuestion resets each
 * round, while score carries over between rounds.
 */
package com.elverix.nihongo.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.PhraseDao;
import app.dialog.MessageDialog;
import com.elverix.nihongo.R;
import com.elverix.nihongo.model.Lesson;
import com.elverix.nihongo.utils.AudioPlayer;
import com.elverix.nihongo.widget.taggroup.CustomTagGroup;
import com.elverix.nihongo.widget.taggroup.IndexedTag;

import smarttools.bananaone.ui.screen.BaseActivity;
import toolkit.common.callback.action.ActionCallback;
import core.common.util.RandomUtil;
import lib.core.util.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

/**
 * Word-building quiz: the Japanese of a random phrase is split into shuffled single-character keys,
 * and the player rebuilds it against a 30 second clock. A correct answer adds 5 points. Retrying
 * after a wrong answer or a time-out resets the score to 0.
 */
public class QuizGameActivity extends BaseActivity implements View.OnClickListener {

    // Games data
    private String                      answer;
    /**
     * secondsLeft counts down from 30 each round. score persists across rounds until a retry
     * resets it. questionIndex points into questions and is read by the sound button and the
     * wrong-answer dialog.
     */
    private int                         secondsLeft, score, questionIndex;
    /**
     * Shuffled one-character keys of the current answer; position i here matches child i of
     * keyboardTags, which the click, backspace and hint code all rely on.
     */
    private List<String>                letters;

    // Data stores.
    private List<Lesson>                questions;
    private PhraseDao                   dataStore;

    /**
     * Created while the activity is built on the main thread, so ticks run on the main thread and
     * may touch views directly.
     */
    private Handler                     timerHandler = new Handler();
    /**
     * Instance initializer: builds the tick during construction, before any lifecycle method runs,
     * and sets score to 0.
     */
    private Runnable                    timerTick; {
        timerTick = new Runnable() {
            @Override
            public void run() {
                // Each run decrements and reposts itself, so one chain ticks once a second.
                // Starting from 30, the 30th run drops it to 0 and still reposts; the 31st run
                // sees 0 and opens the time-up dialog without reposting, which ends the chain.
                if (secondsLeft > 0) {
                    secondsLeft--;
                    timerHandler.postDelayed(timerTick, 1000);
                    updateClock();
                } else {
                    showTimeUpDialog();
                }
            }
        };

        score = 0;
    }

    // Views
    private Animation                   hintAnimation;
    private Animation                   wrongAnimation;

    private RelativeLayout              answerLayout;
    /**
     * Keys picked so far, in order; each keeps its keyboard position so backspace re-enables the
     * exact key even when the answer repeats a letter.
     */
    private List<IndexedTag>            pickedTags;
    private CustomTagGroup              keyboardTags;
    /**
     * Row that shows the picked letters; refreshAnswerTags rebuilds it from pickedTags.
     */
    private me.gujun.android.taggroup.TagGroup answerTags;

    private TextView                    japaneseView;
    private TextView                    scoreView;
    private TextView                    clockView;
    private ImageView                   iconView;


    protected AudioPlayer            soundPlayer;
    protected ImageButton            soundButton;

    private final int[]                 categoryIcons = new int[] {
          R.drawable.ic_greetings,      R.drawable.ic_conversation,   R.drawable.ic_number,
          R.drawable.ic_calendar,       R.drawable.ic_map,            R.drawable.ic_trans,
          R.drawable.ic_house,          R.drawable.ic_eat,            R.drawable.ic_shop,
          R.drawable.ic_color,          R.drawable.ic_cities,         R.drawable.ic_countries,
          R.drawable.ic_tourist,        R.drawable.ic_family,         R.drawable.ic_dating,
          R.drawable.ic_emergency,      R.drawable.ic_feeling,        R.drawable.ic_tongue
    };

    /**
     * Theme accent colour, used to tint the sound button while audio plays.
     */
    protected int                       accentColor;

    // Init another things
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        dataStore = PhraseDao.getInstance(this);
        // questions must be loaded before initViews, because initViews ends by calling
        // showQuestion, which indexes this list.
        questions = dataStore.getPhrasesByLength();

        hintAnimation = AnimationUtils.loadAnimation(this, R.anim.hint_anim);
        wrongAnimation = AnimationUtils.loadAnimation(this, R.anim.wrong_anim);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Release the player and drop any pending tick so timerTick cannot open a dialog after the
        // activity is gone.
        soundPlayer.destroy();
        timerHandler.removeCallbacks(timerTick);
    }

    // Init views.
    private void initViews() {
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so references are followed and data holds the final colour value.
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;

        iconView = findViewById(R.id.myImageViewIcon);
        answerLayout = findViewById(R.id.lnl_input);

        soundButton = findViewById(R.id.myImageButtonSound);
        soundPlayer = AudioPlayer.getInstance(this);

        findViewById(R.id.myButtonBack).setOnClickListener(this);
        findViewById(R.id.myButtonHint).setOnClickListener(this);
        findViewById(R.id.myButtonBackspace).setOnClickListener(this);

        letters = new ArrayList<>();
        pickedTags = new ArrayList<>();

        // When playback ends, remove the tint and mark the player idle so the sound button accepts
        // the next tap.
        soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            soundButton.clearColorFilter();
            soundPlayer.setPlaying(false);
        }
        });

        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Taps are ignored while a clip plays. The clip name is the phrase's romaji plus
            // "_f.ogg", e.g. romaji "abc" plays "abc_f.ogg".
            if (!soundPlayer.isPlaying()) {
                soundPlayer.playVoice(questions.get(questionIndex).getRomaji()
                        + "_f.ogg");
                soundButton.setColorFilter(accentColor);
            }
        }
        });

        keyboardTags = findViewById(R.id.myTagGroupKeyBoard);
        answerTags = findViewById(R.id.myTagGroupAnswer);

        japaneseView = findViewById(R.id.myTextViewJapanese);
        scoreView = findViewById(R.id.myTextViewScore);
        clockView = findViewById(R.id.myTextViewClock);
        showQuestion();
    }

    private void showQuestion() {

        // Pick question
        questionIndex = RandomUtil.randomInt(0, questions.size() - 1);

        // Hiển thị các nội dung ra view ra màn hình
        japaneseView.setText(questions.get(questionIndex).getLocalizedTitle(context));
        // getCategoryId is read as a 1-based category number, so it must lie in 1..18 to index
        // categoryIcons. For example, 3 selects ic_number.
        int categoryIndex = (int) questions.get(questionIndex).getCategoryId() - 1;
        iconView.setImageResource(categoryIcons[categoryIndex]);

        // prepareLetters must run before setupKeyboard, which builds one key per entry of letters;
        // clearing pickedTags first leaves the answer row empty.
        prepareLetters(questions.get(questionIndex).getJapanese());
        pickedTags.clear();

        setupKeyboard();
        refreshAnswerTags();

        // Reset the clock and show it at once rather than waiting for the first tick.
        secondsLeft = 30;
        updateClock();
        updateScore();

        // Remove any pending tick before posting so only one chain runs; two chains would count
        // down twice a second.
        timerHandler.removeCallbacks(timerTick);
        timerHandler.postDelayed(timerTick, 1000);

        // Stop audio left over from the previous phrase.
        soundPlayer.stop();
    }

    // Tạo bàn phím
    private void setupKeyboard() {
        // Each key is restyled and enabled, and its click handler captures its position i.
        keyboardTags.setTags(this.letters);
        for (int i = 0; i < letters.size(); i++) {
            final int index = i;
            final TextView tagView = (TextView) keyboardTags.getChildAt(index);

            tagView.setTextColor(getResources().getColor(R.color.md_black_1000));
            tagView.setBackgroundResource(R.drawable.btn_text);
            tagView.setEnabled(true);

            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A picked key is disabled and drawn as an empty slot, so each key can be used
                    // only once until backspace restores it.
                    tagView.setEnabled(false);
                    tagView.setClickable(false);

                    tagView.setTextColor(getResources().getColor(R.color.transparent));
                    tagView.setBackgroundResource(com.elverix.nihongo.R.drawable.bg_check_normal);

                    pickedTags.add(new IndexedTag(index, letters.get(index)));
                    refreshAnswerTags();

                    // The answer is checked only when every key is used, so the typed text always
                    // has as many chars as answer.
                    if (pickedTags.size() == letters.size()) {
                        checkAnswer();
                    }
                }
            });
        }
    }

    /**
     * Undoes the most recent pick: the stored index finds the original key, which gets back its
     * normal look and clickability. Does nothing when nothing is picked.
     */
    private void removeLastLetter() {
        if (pickedTags.size() > 0) {
            IndexedTag lastTag = this.pickedTags.get(pickedTags.size() - 1);
            TextView tagView = (TextView) keyboardTags.getChildAt(lastTag.getIndex());

            tagView.setTextColor(getResources().getColor(R.color.md_black_1000));
            tagView.setBackgroundResource(R.drawable.btn_text);
            tagView.setEnabled(true);
            tagView.setClickable(true);

            pickedTags.remove(pickedTags.size() - 1);
            refreshAnswerTags();
        }

    }

    /**
     * The comparison ignores case. The tick is removed after the dialog opens, so the clock stops
     * while the result is shown.
     */
    private void checkAnswer() {
        String typedAnswer = buildTypedAnswer();
        showResultDialog(typedAnswer.equalsIgnoreCase(answer), typedAnswer);
        timerHandler.removeCallbacks(timerTick);
    }

    /**
     * Concatenates picked letters in pick order, e.g. picks "b" then "a" give "ba". Returns null,
     * not an empty string, when nothing is picked, which giveHint uses to detect the first-letter
     * case.
     */
    private String buildTypedAnswer() {
        if (pickedTags.size() > 0) {
            String typedAnswer = "";
            for (int i = 0; i < pickedTags.size(); i++) {
                typedAnswer += pickedTags.get(i).getText();
            }

            return typedAnswer;
        }

        return null;
    }

    // Hint function
    private void giveHint() {
        // Hints cost 2 points and need a score of at least 2; below that only a toast is shown.
        if (score >= 2) {
            String typedAnswer = buildTypedAnswer();
            // Nothing typed yet: charge 2 and pulse the first key whose letter matches the
            // answer's first char. With nothing picked, every key is enabled, so no enabled check
            // is made.
            if (typedAnswer == null) {
                score -= 2;
                for (int i = 0; i < keyboardTags.getChildCount(); i++) {
                    String hintLetter = answer.substring(0, 1);
                    if (letters.get(i).equalsIgnoreCase(hintLetter)) {
                        keyboardTags.getChildAt(i).startAnimation(hintAnimation);
                        break;
                    }
                }
            } else if (!typedAnswer.equalsIgnoreCase(answer)) {
                // Typed text is a correct prefix: pulse the first enabled key holding the next
                // answer char, charging 2 only if one is found. For answer "abcd" and typed "ab",
                // the hint letter is substring(2, 3) = "c".
                if (answer.indexOf(typedAnswer) == 0) {
                    for (int i = 0; i < keyboardTags.getChildCount(); i++) {
                        String hintLetter = answer.substring(typedAnswer.length(), typedAnswer.length() + 1);
                        if (letters.get(i).equalsIgnoreCase(hintLetter)) {
                            if (keyboardTags.getChildAt(i).isEnabled()) {
                                keyboardTags.getChildAt(i).startAnimation(hintAnimation);
                                score -= 2;
                                break;
                            }
                        }
                    }
                } else {
                    // Typed text strays from the answer: mark the answer row wrong and shake it,
                    // with no charge; refreshAnswerTags restores the normal background on the next
                    // pick or backspace.
                    answerLayout.setBackgroundResource(com.elverix.nihongo.R.drawable.bg_aswer_wrong);
                    answerTags.startAnimation(wrongAnimation);
                }
            }
            updateScore();
        } else {
            ToastHelper.with(context)
                    .show(getString(R.string.msg_hint));
        }
    }

    // Chuyển câu hỏi sau khi trả lời
    private void nextRound() {
        // showQuestion runs in the callback whether or not it reports cancellation.
        runWithCallback(new ActionCallback() {
            @Override
            public void onComplete(boolean isCancelled) {
                showQuestion();
            }
        });
    }

    // Hiển thị kết quả
    private void showResultDialog(boolean isCorrect, String typedAnswer) {
        if (isCorrect) {
            // Correct: a single-button dialog with null negative text; Continue moves on with the
            // score kept.
            score += 5;
            String title = getString(R.string.right_title);
            new MessageDialog(this,
                    title,
                    getString(R.string.your_answer) + " " + typedAnswer,
                    getString(R.string.continue_txt),
                    null,
                    new MessageDialog.ConfirmListener() {
                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onPositiveClick() {
                            nextRound();
                        }
                    })
                    .show();
        } else {
            // The wrong dialog shows the full stored Japanese, including any '/' alternatives that
            // prepareLetters drops from answer.
            String title = getString(R.string.wrong_title);
            new MessageDialog(this,
                    title,
                    getString(R.string.your_answer) + " " + typedAnswer + "\n"
                            + getString(R.string.correct_answer)
                            + questions.get(questionIndex).getJapanese(), getString(R.string.try_again),
                    getString(R.string.exit_game), new MessageDialog.ConfirmListener() {

                @Override
                public void onNegativeClick() {
                    onBackPressed();
                }

                @Override
                public void onPositiveClick() {
                    // Try again starts a new random question with the score reset; Exit goes
                    // through onBackPressed.
                    score = 0;
                    nextRound();
                }
            }).show();
        }
    }

    // Chuẩn bị bàn phím
    private void prepareLetters(String cleanAnswer) {
        // The list object is reused, so clearing keeps it from growing across rounds.
        this.letters.clear();

        answer = cleanAnswer;
        // Only the text before the first '/' is played, e.g. "ab/cd" gives answer "ab".
        if (cleanAnswer.contains("/")) {
            answer = cleanAnswer.split("/")[0];
        }

        int index = 0;
        while (index < answer.length()) {
            // substring(index, ++index) reads index before incrementing it, so each step takes one
            // char: "abc" yields "a", "b", "c".
            letters.add(answer.substring(index, ++index));
        }

        // Shuffling letters rather than views keeps letters and the keyboard children in the same
        // order.
        Collections.shuffle(this.letters);
    }

    /**
     * Opened by timerTick at zero, after the tick has stopped reposting; its buttons mirror the
     * wrong-answer dialog.
     */
    private void showTimeUpDialog() {
        String title = getString(R.string.time_out);
        new MessageDialog(this,
                title,
                getString(R.string.msg_time_out),
                getString(R.string.try_again),
                getString(R.string.exit_game),
                new MessageDialog.ConfirmListener() {
                    @Override
                    public void onNegativeClick() {
                        onBackPressed();
                    }

                    @Override
                    public void onPositiveClick() {
                        score = 0;
                        nextRound();
                    }
                }).show();
    }

    // Cập nhật đáp án lên màn hình
    private void refreshAnswerTags() {
        // Rebuilt from scratch each time, so the row always matches pickedTags in pick order.
        List<String> texts = new ArrayList<>();
        for (IndexedTag typedTag : pickedTags) {
            texts.add(typedTag.getText());
        }

        answerTags.setTags(texts);
        for (int index = 0; index < answerTags.getChildCount(); index++) {
            View tagView = answerTags.getChildAt(index);
            tagView.setBackgroundResource(com.elverix.nihongo.R.drawable.bg_check_normal);
        }

        // Also clears the wrong-answer background that giveHint may have set.
        answerLayout.setBackgroundResource(com.elverix.nihongo.R.drawable.bg_aswer_normal);
    }

    // cập nhật điểm
    private void updateScore() {
        scoreView.setText(score + "");
    }

    // Cập nhật đồng hồ
    private void updateClock() {
        String format = "%02d";
        // Only seconds are formatted, which suffices since the clock starts at 30: 7 shows as
        // "00:07".
        clockView.setText("00:" + String.format(format, secondsLeft));
    }

    // Các function onClick
    @Override
    public void onClick(View v) {
        // Backspace, back and hint share this listener; keys and the sound button have their own.
        switch (v.getId()) {
            case R.id.myButtonBackspace:
                removeLastLetter();
                break;
            case R.id.myButtonBack:
                onBackPressed();
                break;
            case R.id.myButtonHint:
                giveHint();
                break;
        }
    }

    // Override nút back
    @Override
    public void onBackPressed() {
        // finish runs in the callback whether or not it reports cancellation; the back button and
        // the Exit buttons of both dialogs all leave through here.
        runWithCallback(new ActionCallback() {
            @Override
            public void onComplete(boolean isCancelled) {
            finish();
        }
        });
    }
}
