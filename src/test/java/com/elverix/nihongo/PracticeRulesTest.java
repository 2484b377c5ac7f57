/*
 * Robolectric tests of the rules behind the practice questions: which cards a test question draws,
 * how the fill-in and speaking views judge an answer, and what the quiz hint does. The fill-in and
 * speaking tests build a question view directly on the bare `screen` activity. Each view gets a
 * listener that appends a word to `reported`, so one assertion checks the whole order of callbacks
 * so far. The exam and quiz tests instead launch the app through `AppHost` and walk its screens
 * with the `PracticeSteps` helpers. They read private fields with `ReflectionHelpers` or change
 * the phrase database before a screen opens.
 */
package com.elverix.nihongo;

import static com.elverix.nihongo.PracticeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elverix.nihongo.activity.ExaminationActivity;
import com.elverix.nihongo.activity.MainActivity;
import com.elverix.nihongo.activity.QuizGameActivity;
import com.elverix.nihongo.model.CardDeck;
import com.elverix.nihongo.model.Lesson;
import com.elverix.nihongo.utils.AppDataDir;
import com.elverix.nihongo.widget.question.FillWordView;
import com.elverix.nihongo.widget.question.SpeakingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rules the practice jobs rest on: the test's wrong-choice draw, the fill-in and speaking
 * answer checks, and the quiz hint.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeRulesTest {

    /** What a question view reported: "right X", "wrong X", "filled", "retry". */
    private final List<String> reported = new ArrayList<>();
    /**
     * Host for the views that `fillIn` and `speaking` build by hand; a new one is made before
     * every test.
     */
    private AppCompatActivity screen;

    @Before
    public void screen() {
        AppHost.newProcess();
        // `setup()` takes the activity through create, start and resume, so it has a window that
        // `setContentView` can fill.
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    // ---- the test's four choices

    /** Greetings, four rounds of five: each question's four cards differ, the asked one among them. */
    @Test
    public void wrongChoicesAreThreeOtherPhrasesOfTheList() {
        // `words` is read once because it is only indexed. `questionModel` is read again on every
        // pass so that each check sees the deck of the question now showing.
        ExaminationActivity exam = startTest(openCategory(AppHost.launch(), "Greetings"));
        List<Lesson> words = ReflectionHelpers.getField(exam, "words");
        for (int n = 1; n <= 20; n++) {
            CardDeck deck = ReflectionHelpers.getField(exam, "questionModel");
            Set<Long> ids = new HashSet<>();
            for (Lesson card : deck.getCards())
                ids.add(card.getId());
            // The set holds card ids, so two cards for the same phrase would shrink it below four.
            assertEquals(4, ids.size());
            // The asked card follows the list in order and starts over every round: question 7
            // gives (7 - 1) % 5 = 1, the second phrase.
            assertSame(words.get((n - 1) % 5), deck.getCurrentCard());
            tap(exam.findViewById(R.id.myButtonSkip));
            // After questions 5, 10, 15 and 20 the round ends in a dialog; its positive button
            // starts the next round at the first phrase, which the modulo above expects.
            if (n % 5 == 0)
                tap(shownDialog(), R.id.myButtonPositive);
        }
    }

    // ---- the fill-in check

    @Test
    public void fillInKeysSpellThePartBeforeTheSlash() {
        // Only the part before the slash becomes keys, so "Ab/Cd" gives two keys and no keys for
        // "Cd".
        FillWordView view = fillIn("Ab/Cd");
        ViewGroup keyboard = view.findViewById(R.id.myTagGroupKeyBoard);
        assertEquals(2, keyboard.getChildCount());
        type(keyboard, "A");
        // With one of two letters typed, `checkAnswer` reports nothing: no verdict and no
        // "filled".
        view.checkAnswer();
        assertEquals(List.of(), reported);          // not filled: nothing is checked
        type(keyboard, "b");
        // "filled" is reported when the last free slot is taken, before any check is run.
        assertEquals(List.of("filled"), reported);
        view.checkAnswer();
        assertEquals(List.of("filled", "right Ab"), reported);
    }

    /** Keys given back by backspace or refresh can be tapped again. */
    @Test
    public void fillInInAnotherOrderIsWrong() {
        // The helper `type` taps only enabled keys. Typing "b" again after backspace, and "bA"
        // after refresh, therefore proves that both actions enabled the keys again.
        FillWordView view = fillIn("Ab/Cd");
        ViewGroup keyboard = view.findViewById(R.id.myTagGroupKeyBoard);
        type(keyboard, "b");
        tap(view.findViewById(R.id.myButtonBackspace));
        type(keyboard, "b");
        tap(view.findViewById(R.id.myImageButtonRefresh));
        type(keyboard, "bA");
        view.checkAnswer();
        // "filled" appears once because the listener records only `filled == true`, and the answer
        // row was full only after "bA".
        assertEquals(List.of("filled", "wrong bA"), reported);
    }

    @Test
    public void fillInIgnoresCase() {
        // "Aa" gives an "A" key and an "a" key, and `type` matches case exactly, so "aA" taps them
        // in the opposite order from the answer.
        FillWordView view = fillIn("Aa");
        type(view.findViewById(R.id.myTagGroupKeyBoard), "aA");
        view.checkAnswer();
        assertEquals(List.of("filled", "right Aa"), reported);
    }

    // ---- the speaking check

    @Test
    public void speakingWithoutTheMicrophoneAsksAgain() {
        // No `RECORD_AUDIO` grant is made here, so the tap leads straight to `onRetry`.
        SpeakingView view = speaking("Ab/Cd");
        tap(view.findViewById(R.id.myCircleButtonVoice));
        assertEquals(List.of("retry"), reported);
    }

    @Test
    public void speakingIsRightWhenAResultContainsThePartBeforeTheSlash() {
        SpeakingView view = speaking("Ab/Cd");
        // The grant is set directly on the application, so the voice tap below starts listening
        // without any permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(view.findViewById(R.id.myCircleButtonVoice));
        // The second result contains "AB", and case is ignored, so it counts as right even though
        // the best result, "zz", does not.
        hear("zz", "so AB it is");
        assertEquals(List.of("right Ab"), reported);
        assertEquals(screen.getString(R.string.right) + " Ab", text(view, R.id.tv_result));
    }

    @Test
    public void speakingShowsTheFirstResultWhenWrong() {
        SpeakingView view = speaking("Ab/Cd");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(view.findViewById(R.id.myCircleButtonVoice));
        // "A b" has a space inside, so it does not contain "Ab". The verdict then reports, and
        // shows, the first result "Cd".
        hear("Cd", "A b");
        assertEquals(List.of("wrong Cd"), reported);
        assertEquals(screen.getString(R.string.wrong) + " Cd", text(view, R.id.tv_result));
    }

    // ---- the quiz hint

    @Test
    public void quizHint() {
        // The quiz score starts at 0 here, so the first hint has no points to spend.
        MainActivity main = AppHost.launch();
        QuizGameActivity quiz = openDrawerItem(main, R.id.myResideMenuItemQuiz);
        ViewGroup keyboard = quiz.findViewById(R.id.myTagGroupKeyBoard);

        // under 2 points: only a message
        hint(quiz);
        // A hint needs at least 2 points; with fewer, only the `msg_hint` toast appears.
        assertEquals(quiz.getString(R.string.msg_hint), ShadowToast.getTextOfLatestToast());
        assertNull(hinted(keyboard));

        // earn 5 points
        type(keyboard, answer(quiz));
        // Typing the whole answer brings up the right-answer dialog; confirming it adds 5 to the
        // score.
        tap(shownDialog(), R.id.myButtonPositive);
        assertEquals("5", text(quiz, R.id.myTextViewScore));

        // nothing typed: 2 points for the first letter
        String answer = answer(quiz);
        hint(quiz);
        // With nothing typed, a hint costs 2 points (5 to 3) and animates a key holding the
        // answer's first letter.
        assertEquals("3", text(quiz, R.id.myTextViewScore));
        assertEquals(answer.substring(0, 1), hinted(keyboard).getText().toString());

        // a right start: 2 points for the next letter, on a free key
        type(keyboard, answer.substring(0, 1));
        hint(quiz);
        assertEquals("1", text(quiz, R.id.myTextViewScore));
        TextView next = hinted(keyboard);
        // With a right start, the hint moves on to the second letter; `isEnabled` shows that it
        // points at a key not yet used.
        assertEquals(answer.substring(1, 2), next.getText().toString());
        assertTrue(next.isEnabled());

        // 1 point left: only a message
        ShadowToast.reset();
        hint(quiz);
        assertEquals(quiz.getString(R.string.msg_hint), ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(quiz, R.id.myTextViewScore));
        assertNull(hinted(keyboard));

        // a wrong start is marked
        tap(quiz.findViewById(R.id.myButtonBackspace));
        type(keyboard, answer);
        tap(shownDialog(), R.id.myButtonPositive);
        assertEquals("6", text(quiz, R.id.myTextViewScore));
        answer = answer(quiz);
        // The second letter typed first makes a wrong start. The answer row stays normal until the
        // hint runs.
        type(keyboard, answer.substring(1, 2));
        View answerRow = quiz.findViewById(R.id.lnl_input);
        assertEquals(R.drawable.bg_aswer_normal, shadowOf(answerRow.getBackground()).getCreatedFromResId());
        hint(quiz);
        // On a wrong start, the hint only marks the row as wrong and animates the answer group: no
        // key is hinted and no points are taken.
        assertEquals(R.drawable.bg_aswer_wrong, shadowOf(answerRow.getBackground()).getCreatedFromResId());
        assertNotNull(quiz.findViewById(R.id.myTagGroupAnswer).getAnimation());
        assertNull(hinted(keyboard));
        assertEquals("6", text(quiz, R.id.myTextViewScore));
    }

    @Test
    public void quizTakesThePartBeforeTheSlashAndIgnoresCase() {
        MainActivity main = AppHost.launch();
        // every phrase's Japanese made one whose letters differ in case only
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataDir.getInstance(main).getDataPath() + "/main.db", null, SQLiteDatabase.OPEN_READWRITE);
        // This runs after launch but before the quiz opens, and the test needs the quiz to read
        // the changed rows. Every phrase gets the same Japanese, so whichever phrase the quiz
        // draws, the expected keys are known.
        db.execSQL("update temp set japanese = 'Aab/xy'");
        db.close();
        QuizGameActivity quiz = openDrawerItem(main, R.id.myResideMenuItemQuiz);
        ViewGroup keyboard = quiz.findViewById(R.id.myTagGroupKeyBoard);
        // Sorting by char value puts 'A' (65) before 'a' (97) and 'b' (98), giving "Aab"; "xy"
        // after the slash gets no keys.
        assertEquals("Aab", PracticeTest.sorted(keys(keyboard)));
        // "aAb" taps the lowercase key first; the right dialog shows the comparison ignores case.
        type(keyboard, "aAb");
        assertEquals(quiz.getString(R.string.right_title), text(shownDialog(), R.id.myTextViewTitle));
    }

    // ---- helpers

    private static Lesson phrase(String title, String japanese) {
        // Reading and romaji get the same text as the Japanese, so a view shows that string
        // whichever field it reads.
        Lesson phrase = new Lesson();
        phrase.setTitle(title);
        phrase.setJapanese(japanese);
        phrase.setReading(japanese);
        phrase.setRomaji(japanese);
        return phrase;
    }

    /** A question on this Japanese, asked through the first of four cards. */
    private static CardDeck deck(String japanese) {
        CardDeck deck = new CardDeck();
        for (int i = 0; i < 4; i++)
            deck.getCards()[i] = phrase("phrase " + i, i == 0 ? japanese : "x" + i);
        // Index 0 makes the first card the asked one.
        deck.setIndex(0);
        return deck;
    }

    private FillWordView fillIn(String japanese) {
        // Each callback becomes a word in `reported`, so the tests compare whole sequences such as
        // "filled" followed by "right Ab".
        FillWordView view = new FillWordView(screen, new FillWordView.FillWordListener() {
            @Override
            public void onWrong(String answer) {
                reported.add("wrong " + answer);
            }

            @Override
            public void onCorrect(String answer) {
                reported.add("right " + answer);
            }

            @Override
            public void onFilledChanged(boolean filled) {
                // Only a change to filled is recorded; a change back to not filled leaves
                // `reported` as it was.
                if (filled)
                    reported.add("filled");
            }
        });
        // The view is attached to the window before the question is bound; `speaking` keeps the
        // same order.
        screen.setContentView(view);
        view.bindQuestion(deck(japanese));
        return view;
    }

    private SpeakingView speaking(String japanese) {
        SpeakingView view = new SpeakingView(screen, new SpeakingView.SpeakingListener() {
            @Override
            public void onWrong(String answer) {
                reported.add("wrong " + answer);
            }

            @Override
            public void onCorrect(String answer) {
                reported.add("right " + answer);
            }

            @Override
            public void onRetry() {
                reported.add("retry");
            }
        });
        screen.setContentView(view);
        view.bindQuestion(deck(japanese));
        return view;
    }

    /** The Japanese the quiz asks for, before any "/". */
    private static String answer(QuizGameActivity quiz) {
        // `split` keeps the text before the first "/"; Japanese without a slash comes back whole.
        return PracticeTest.quizPhrase(quiz).getJapanese().split("/")[0];
    }

    /**
     * Taps the hint button; what it animates is looked at before the main looper runs, which
     * plays an animation to its end and clears it.
     */
    private static void hint(QuizGameActivity quiz) {
        // Clearing every animation first means that any animation found afterwards comes from this
        // hint alone.
        for (TextView key : keys(quiz.findViewById(R.id.myTagGroupKeyBoard)))
            key.clearAnimation();
        quiz.findViewById(R.id.myTagGroupAnswer).clearAnimation();
        // `performClick` is used without idling the looper, unlike `tap`, so the hint's animation
        // is still attached when it is checked.
        quiz.findViewById(R.id.myButtonHint).performClick();
    }

    /** The one key a hint points at, or null. */
    private static TextView hinted(ViewGroup keyboard) {
        TextView found = null;
        for (TextView key : keys(keyboard)) {
            if (key.getAnimation() != null) {
                // A hint animates at most one key; a second animated key fails here.
                assertNull("two keys hinted", found);
                found = key;
            }
        }
        return found;
    }
}
