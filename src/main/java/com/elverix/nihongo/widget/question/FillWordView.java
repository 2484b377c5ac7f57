/*
 * Runs a spelling question. The answer is split into single characters, shuffled into a keyboard
 * tag group, and rebuilt in an answer tag group as the user taps keys. selectedTags records each
 * tap in order together with the key's position, so backspace and refresh can restore exactly
 * those keys. Every change reports through onFilledChanged whether all letters are placed, and
 * checkAnswer only compares once they are. setupViews creates the lists and finds the views, and
 * bindQuestion then fills them for each card.
 */
package com.elverix.nihongo.widget.question;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.elverix.nihongo.R;
import com.elverix.nihongo.model.CardDeck;
import com.elverix.nihongo.widget.taggroup.CustomTagGroup;
import com.elverix.nihongo.widget.taggroup.IndexedTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

public class FillWordView extends QuestionView implements View.OnClickListener {
    private FillWordListener listener;
    private TextView hintView;
    private TagGroup answerTags;
    private CustomTagGroup keyboardTags;
    /**
     * Holds the letters tapped so far, in tap order. Each IndexedTag keeps its keyboard child
     * index so that key can be re-enabled later.
     */
    private List<IndexedTag> selectedTags;
    /**
     * Holds one entry per character of the answer, in shuffled order. Its size is the number of
     * taps needed to fill the answer.
     */
    private List<String> keyboardLetters;
    private String answer;

    public interface FillWordListener {
        void onWrong(String userAnswer);
        void onCorrect(String answer);
        void onFilledChanged(boolean filled);
    }
    public FillWordView(Context context, FillWordListener listener) {
        super(context);
        this.listener = listener;
    }

    private void populateKeyboard() {
        // setTags rebuilds the child views, so child i matches keyboardLetters.get(i), and the
        // styling and listeners below must be applied again on every bind.
        keyboardTags.setTags(keyboardLetters);
        for (int i = 0; i<keyboardLetters.size(); i++) {
            final int index = i;
            final TextView tag = (TextView) keyboardTags.getChildAt(i);
            tag.setTextColor(getResources().getColor(R.color.md_black_1000));
            tag.setBackgroundResource(R.drawable.btn_text);
            tag.setEnabled(true);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A used key is disabled and its text made transparent, so each key can be
                    // taken only once until backspace or refresh restores it.
                    tag.setEnabled(false);
                    tag.setClickable(false);
                    tag.setTextColor(getResources().getColor(R.color.transparent));
                    tag.setBackgroundResource(R.drawable.bg_check_normal);
                    selectedTags.add(new IndexedTag(index, keyboardLetters.get(index)));
                    refreshAnswerTags();
                    if (listener != null) {
                        // The answer counts as filled once the taps equal the letter count. For a
                        // three-character answer, the third tap reports true.
                        if (selectedTags.size() == keyboardLetters.size()) {
                            listener.onFilledChanged(true);
                        } else {
                            listener.onFilledChanged(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Undoes only the latest tap, using the stored index of the last IndexedTag to find the key to
     * restore. With nothing selected it does nothing and sends no event.
     */
    private void removeLastSelected() {
        if (selectedTags.size() > 0) {
            IndexedTag tag = selectedTags.get(selectedTags.size()-1);
            TextView textView = (TextView) keyboardTags.getChildAt(tag.getIndex());
            textView.setTextColor(getResources().getColor(R.color.md_black_1000));
            textView.setBackgroundResource(R.drawable.btn_text);
            textView.setEnabled(true);
            textView.setClickable(true);
            selectedTags.remove(selectedTags.size() - 1);
            refreshAnswerTags();
            if (listener != null) {
                if (selectedTags.size() == keyboardLetters.size()) {
                    listener.onFilledChanged(true);
                } else {
                    listener.onFilledChanged(false);
                }
            }
        }
    }

    private void clearSelected() {
        if (selectedTags.size() > 0) {
            // Restores every tapped key before the list is cleared, because the stored indexes are
            // needed to find them.
            for (int i=0; i<selectedTags.size(); i++) {
                IndexedTag tag = selectedTags.get(i);
                TextView textView = (TextView) keyboardTags.getChildAt(tag.getIndex());
                textView.setTextColor(getResources().getColor(R.color.md_black_1000));
                textView.setBackgroundResource(R.drawable.btn_text);
                textView.setEnabled(true);
                textView.setClickable(true);
            }
            selectedTags.clear();
            refreshAnswerTags();
            if (listener != null) {
                // The list is empty at this point, so this reports true only when the answer
                // itself has no letters. For any real word it reports false.
                if (selectedTags.size() == keyboardLetters.size()) {
                    listener.onFilledChanged(true);
                } else {
                    listener.onFilledChanged(false);
                }
            }
        }
    }

    private void prepareLetters(String word) {
        keyboardLetters.clear();
        this.answer = word;
        // Only the text before the first slash becomes the answer, so "ab/cd" puts just a and b on
        // the keyboard.
        if (word.contains("/")) {
            String[] words = word.split("/");
            this.answer = words[0];
        }
        for (int i=0; i<answer.length(); i++) {
            // Takes one UTF-16 char per key.
            keyboardLetters.add(answer.substring(i, i+1));
        }
        Collections.shuffle(keyboardLetters);
    }

    private void refreshAnswerTags() {
        List<String> tags = new ArrayList<>();
        for (IndexedTag tag : selectedTags) {
            tags.add(tag.getText());
        }
        answerTags.setTags(tags);
        // setTags recreates the answer children, so their background has to be reapplied after
        // every refresh.
        for (int i=0; i<answerTags.getChildCount(); i++) {
            answerTags.getChildAt(i).setBackgroundResource(R.drawable.bg_check_normal);
        }
        // The hint is visible only while no letter has been placed.
        if (answerTags.getChildCount() == 0) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(GONE);
        }
    }
    @Override
    protected void setupViews(Context context) {
        super.setupViews(context);
        keyboardLetters = new ArrayList<>();
        selectedTags = new ArrayList<>();
        // On completion the tint and the playing flag are cleared, so the next tap can play the
        // audio again.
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
                // Taps during playback are ignored. The file name is the current card's romaji
                // followed by "_f.ogg".
                if (!soundPlayer.isPlaying()) {
                    soundPlayer.playVoice(question.getCards()[question.getIndex()].getRomaji() + "_f.ogg");
                    soundButton.setColorFilter(accentColor);
                }
            }
        });
        hintView = findViewById(R.id.myTextViewHint);
        keyboardTags = findViewById(R.id.myTagGroupKeyBoard);
        answerTags = findViewById(R.id.myTagGroupAnswer);
        findViewById(R.id.myButtonBackspace).setOnClickListener(this);
        findViewById(R.id.myImageButtonRefresh).setOnClickListener(this);
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();
        inflater.inflate(R.layout.layout_quizz_fill_word, this);
    }

    public void checkAnswer() {
        // Does nothing until every letter is placed. The comparison ignores case and uses the
        // answer trimmed at the slash.
        if (selectedTags.size() == keyboardLetters.size()) {
            String userAnswer = "";
            for (IndexedTag tag : selectedTags) {
                userAnswer += tag.getText();
            }
            if (listener != null) {
                if (userAnswer.equalsIgnoreCase(this.answer)) {
                    listener.onCorrect(answer);
                } else {
                    listener.onWrong(userAnswer);
                }
            }
        }
    }

    public void stopPlayback() {
        soundPlayer.stop();
    }

    /**
     * Handles both the backspace button and the refresh button, which are registered in
     * setupViews.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.myButtonBackspace:
                removeLastSelected();
                break;
            case R.id.myImageButtonRefresh:
                clearSelected();
                break;
        }
    }

    /**
     * question is set first because the sound button reads it. prepareLetters must run before
     * populateKeyboard reads keyboardLetters, and refreshAnswerTags then redraws the answer row
     * and the hint from selectedTags.
     */
    public void bindQuestion(CardDeck question) {
        this.question = question;
        this.japaneseText.setText(question.getCurrentCard().getLocalizedTitle(context));
        this.hintView.setText(context.getString(R.string.how_to_write) + " " + question.getCurrentCard().getLocalizedTitle(context));
        this.prepareLetters(question.getCurrentCard().getJapanese());
        this.populateKeyboard();
        this.refreshAnswerTags();
    }
}
