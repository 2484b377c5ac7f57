/*
 * Provides the base view for quiz questions. The constructor calls setupViews, which reads the
 * theme accent color, lets the subclass inflate its layout through inflateContent, and then finds
 * the shared question text, Japanese text and sound button. Overrides must call super first,
 * because these fields are set there. This all runs inside the super constructor, so subclass
 * field initializers and constructor bodies run afterwards.
 */
package com.elverix.nihongo.widget.question;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverix.nihongo.R;
import com.elverix.nihongo.model.CardDeck;
import com.elverix.nihongo.utils.AudioPlayer;

public class QuestionView extends LinearLayout {
    protected LayoutInflater inflater;
    protected TextView questionText;
    protected TextView japaneseText;
    protected ImageButton soundButton;
    protected int accentColor;
    protected Context context;
    protected CardDeck question;
    protected AudioPlayer soundPlayer;

    public QuestionView(Context context) {
        super(context);
        setupViews(context);
    }

    protected void setupViews(Context context) {
        this.context = context;
        TypedValue val = new TypedValue();
        // With resolveRefs set to true, data holds the final color value rather than a reference.
        context.getTheme().resolveAttribute(R.attr.colorAccent, val, true);
        accentColor = val.data;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before the lookups below, because those ids live in the layout that
        // the subclass inflates.
        inflateContent();
        soundPlayer = AudioPlayer.getInstance(context);
        questionText = findViewById(R.id.myTextViewQuestion);
        japaneseText = findViewById(R.id.myTextViewJapanese);
        soundButton = findViewById(R.id.myImageButtonSound);
    }

    // Subclasses inflate their question layout here.
    protected void inflateContent() {

    }
}
