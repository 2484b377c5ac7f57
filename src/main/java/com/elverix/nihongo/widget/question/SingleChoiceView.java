/*
 * Shows a question with four options. selectedIndex starts at -1, meaning nothing is chosen.
 * Tapping an option stores its position, repaints all four options, stops the audio and notifies
 * the listener, and getCurItem returns that position. bindQuestion fills the prompt and the
 * options according to type, taking the option texts from cards 0 to 3, so the deck must hold at
 * least four cards. setupViews runs from the base constructor, so type and listener are assigned
 * only after it has returned.
 */
package com.elverix.nihongo.widget.question;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.elverix.nihongo.R;
import com.elverix.nihongo.model.CardDeck;

public class SingleChoiceView extends QuestionView {
    private int[] choiceIds;

    private SingleChoiceItem[] choiceItems;
    private SingleChoiceListener listener;
    /**
     * Holds the tapped position from 0 to 3, or -1 before any tap. At -1, updateSelection paints
     * every option as unselected.
     */
    private int selectedIndex;
    /**
     * This initializer runs after the super constructor, and the constructor argument then
     * overwrites it.
     */
    private int type = 0;

    public interface SingleChoiceListener {
        void onChoiceSelected();
    }
    public SingleChoiceView(Context context, int type, SingleChoiceListener listener) {
        super(context);
        this.type = type;
        this.listener = listener;
    }

    /**
     * Paints only the option at selectedIndex as selected, so at most one option looks selected at
     * a time.
     */
    private void updateSelection() {
        for (int i=0; i<choiceIds.length; i++) {
            if (i == selectedIndex) {
                choiceItems[i].setSelect(true);
            } else {
                choiceItems[i].setSelect(false);
            }
        }
    }

    @Override
    protected void setupViews(Context context) {
        super.setupViews(context);
        this.choiceIds = new int[4];
        // Starts with no option chosen, which the updateSelection call at the end of this method
        // shows.
        this.selectedIndex = -1;

        this.choiceIds[0] = R.id.mySingleChoice1;
        this.choiceIds[1] = R.id.mySingleChoice2;
        this.choiceIds[2] = R.id.mySingleChoice3;
        this.choiceIds[3] = R.id.mySingleChoice4;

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
                    soundButton.setColorFilter(accentColor);
                }
            }
        });
        choiceItems = new SingleChoiceItem[choiceIds.length];
        for (int i=0; i<choiceIds.length; i++) {
            final int index = i;
            choiceItems[i] = findViewById(choiceIds[i]);
            // The listener field is read at click time, so a listener assigned after setupViews,
            // whether in the constructor or through setOnItemSelected, is still reached.
            choiceItems[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = index;
                    updateSelection();
                    // Any prompt audio that is playing stops as soon as an answer is picked.
                    soundPlayer.stop();
                    if (listener != null) {
                        listener.onChoiceSelected();
                    }
                }
            });
        }
        updateSelection();
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();
        inflater.inflate(R.layout.layout_quizz_single_choice, this);
    }

    public int getCurItem() {
        return this.selectedIndex;
    }

    public int getType() {
        return this.type;
    }

    public void stopPlayback() {
        soundPlayer.stop();
    }

    public void bindQuestion(CardDeck question) {
        this.question = question;
        // Type 0 shows the Japanese text with localized titles as options. Type 2 shows the
        // localized title with Japanese options. Any other value, for example 1, hides the prompt
        // text and uses quest_type_5 with Japanese options.
        if (this.type == 0) {
            japaneseText.setVisibility(VISIBLE);
            questionText.setText(context.getString(R.string.quest_type_1));
            japaneseText.setText(question.getCards()[question.getIndex()].getJapanese());
            for (int i=0; i<choiceIds.length; i++) {
                // Option i comes from card i, so the correct option's position equals
                // question.getIndex(), which can be compared with getCurItem().
                choiceItems[i].setContent(question.getCards()[i].getLocalizedTitle(context));
            }
        } else if (this.type != 2) {
            questionText.setText(context.getString(R.string.quest_type_5));
            // The text is still set even though the view is hidden just after.
            japaneseText.setText(question.getCards()[question.getIndex()].getLocalizedTitle(context));
            japaneseText.setVisibility(GONE);
            for (int i=0; i<choiceIds.length; i++) {
                choiceItems[i].setContent(question.getCards()[i].getJapanese());
            }
        } else {
            japaneseText.setVisibility(VISIBLE);
            questionText.setText(context.getString(R.string.quest_type_1));
            japaneseText.setText(question.getCards()[question.getIndex()].getLocalizedTitle(context));
            for (int i=0; i<choiceIds.length; i++) {
                choiceItems[i].setContent(question.getCards()[i].getJapanese());
            }
        }
    }

    public void setOnItemSelected(SingleChoiceListener listener) {
        this.listener = listener;
    }
}
