/*
 * End-to-end Robolectric tests that launch the app through `AppHost` and reach the practice
 * screens as a user would. They cover the pronunciation dialog from a phrase row, the test started
 * from a phrase list, and the quiz game opened from the drawer. Each test steps through a screen
 * with `PracticeSteps` and asserts the text shown, the dialogs and toasts, the recognizer's
 * intent, the progress counters and the quiz clock. `quizPhrase` and the two `sorted` methods are
 * also used by `PracticeRulesTest`.
 */
package com.elverix.nihongo;

import static com.elverix.nihongo.PracticeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elverix.nihongo.activity.DetailActivity;
import com.elverix.nihongo.activity.ExaminationActivity;
import com.elverix.nihongo.activity.MainActivity;
import com.elverix.nihongo.activity.QuizGameActivity;
import com.elverix.nihongo.model.Lesson;
import com.elverix.nihongo.utils.AppDataDir;
import com.elverix.nihongo.utils.CircleButton;
import com.elverix.nihongo.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.data.PhraseDao;
import app.dialog.VoiceCheckDialog;

/**
 * The practice jobs as a user reaches them from the launcher: the pronunciation check (J6), the
 * test (J7) and the quiz game (J8).
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    @Test
    public void pronunciationCheck() {
        MainActivity main = AppHost.launch();
        DetailActivity greetings = openCategory(main, "Greetings");
        // Row 1 of Greetings is the phrase the rest of the test says and checks against.
        View hello = row(greetings, 1);
        assertEquals("こんにちは", text(hello, R.id.myTextViewJapanese));

        // no microphone yet: the record button asks for it and shows no dialog
        tap(hello.findViewById(R.id.myImageButtonRecord));
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(greetings).getLastRequestedPermission().requestedPermissions);
        // The dialog check uses `instanceof` because `getLatestDialog` may return null or a dialog
        // of another type.
        assertFalse(ShadowDialog.getLatestDialog() instanceof VoiceCheckDialog);

        // Granting the microphone is enough to show the check dialog; the record button is not
        // tapped again.
        answerPermission(greetings, true);
        Dialog check = shownDialog();
        assertTrue(check instanceof VoiceCheckDialog);
        assertEquals("こんにちは", text(check, R.id.myTextViewJapanese));
        assertEquals("konnichiwa", text(check, R.id.myTextViewRomaji));

        CircleButton microphone = check.findViewById(R.id.myCircleButtonVoice);
        tap(microphone);
        assertEquals(greetings.getString(R.string.please_speak), text(check, R.id.tv_result));
        // The recognizer is asked for Japanese through the standard `EXTRA_LANGUAGE` key.
        assertEquals("ja-JP", listening().getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));

        listening().triggerOnRmsChanged(2.5f);
        // An RMS of 2.5 is expected to set the button's `progressLevel` to 50.
        assertEquals(50, (int) ReflectionHelpers.getField(microphone, "progressLevel"));

        // The best result contains the phrase with other words around it, and that counts as
        // right.
        hear("はい、こんにちは", "こんにちわ");
        assertEquals("Right: こんにちは", text(check, R.id.tv_result));

        tap(microphone);
        // Neither result contains the phrase exactly, since the second ends in わ, not は, so the
        // first result is shown as wrong.
        hear("こんばんは", "こんにちわ");
        assertEquals("Wrong: こんばんは", text(check, R.id.tv_result));

        tap(microphone);
        listening().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        // `triggerOnError` does not run the looper the way `hear` does, so it is run here before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(greetings.getString(R.string.tap_to_speak), text(check, R.id.tv_result));
        assertEquals(greetings.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
        // After the error the microphone can be tapped again.
        assertTrue(microphone.isEnabled());
    }

    /** Greetings: question n of 5 is of type n % 5, so 1 speaking, 2 choice, 3 fill-in, 4 and 5 choice. */
    @Test
    public void testOfACategory() {
        MainActivity main = AppHost.launch();
        DetailActivity greetings = openCategory(main, "Greetings");
        ExaminationActivity exam = startTest(greetings);
        assertEquals("Greetings", ((Toolbar) exam.findViewById(R.id.toolbar)).getTitle().toString());
        PrefsHelper progress = PrefsHelper.getInstance(exam);
        // `tvInfo` shows the current question number over the round length.
        assertEquals("1/5", text(exam, R.id.tvInfo));

        // 1: speaking; the microphone asks for the permission first
        assertEquals("おはようございます", text(exam, R.id.myTextViewJapanese));
        assertEquals("ohayou gozaimasu", text(exam, R.id.myTextViewRomaji));
        // its speaker plays the voice file named after that romaji
        tap(exam.findViewById(R.id.myImageButtonSound));
        // The voice file's name is the romaji plus "_f.ogg", under the data directory's voice
        // path.
        assertEquals(1, AppHost.timesPlayed(AppDataDir.getInstance(exam).getVoicePath() + "/ohayou gozaimasu_f.ogg"));
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // Without the permission, the first tap only asks for it, so the microphone is tapped
        // again once it is granted.
        tap(exam.findViewById(R.id.myCircleButtonVoice));
        answerPermission(exam, true);
        tap(exam.findViewById(R.id.myCircleButtonVoice));
        hear("おはようございます");
        Dialog right = shownDialog();
        assertEquals(exam.getString(R.string.right_title), text(right, R.id.myTextViewTitle));
        // Question 1 was answered right, so at this point the counters for key 1 stand at 2 for
        // questions and 1 for right answers.
        assertEquals(2, progress.getQuestCount(1));
        assertEquals(1, progress.getCorrectCount(1));
        tap(right, R.id.myButtonPositive);
        assertEquals("1", text(exam, R.id.myTextViewRight));
        assertEquals("2/5", text(exam, R.id.tvInfo));

        // 2: choose the Japanese of "Hello"; a wrong choice first, then retry
        assertEquals("Hello", text(exam, R.id.myTextViewJapanese));
        choose(exam, choiceOtherThan(exam, "こんにちは"));
        tap(exam.findViewById(R.id.myButtonAction));
        Dialog wrong = shownDialog();
        assertEquals(exam.getString(R.string.wrong_title), text(wrong, R.id.myTextViewTitle));
        tap(wrong, R.id.myButtonPositive);
        // Confirming the wrong-answer dialog keeps the same question, still 2/5, so the right
        // choice can be made next.
        assertEquals("2/5", text(exam, R.id.tvInfo));
        choose(exam, "こんにちは");
        tap(exam.findViewById(R.id.myButtonAction));
        tap(shownDialog(), R.id.myButtonPositive);
        assertEquals("2", text(exam, R.id.myTextViewRight));

        // 3: fill in the Japanese of "Good evening" from its letter keys
        assertEquals("Good evening", text(exam, R.id.myTextViewJapanese));
        // The action button stays disabled until every letter slot is filled.
        assertFalse(exam.findViewById(R.id.myButtonAction).isEnabled());
        type(exam.findViewById(R.id.myTagGroupKeyBoard), "こんばんは");
        tap(exam.findViewById(R.id.myButtonAction));
        assertEquals(exam.getString(R.string.right_title), text(shownDialog(), R.id.myTextViewTitle));
        tap(shownDialog(), R.id.myButtonPositive);

        // 4: a choice, skipped
        assertEquals("4/5", text(exam, R.id.tvInfo));
        assertTrue(choices(exam).contains("さようなら"));
        tap(exam.findViewById(R.id.myButtonSkip));
        assertEquals("5/5", text(exam, R.id.tvInfo));
        // A skip still moves the question counter on, here to 5.
        assertEquals(5, progress.getQuestCount(1));

        // 5, the last: choose the translation of the Japanese; wrong, then next question
        assertEquals("おやすみなさい", text(exam, R.id.myTextViewJapanese));
        choose(exam, choiceOtherThan(exam, "Good night"));
        tap(exam.findViewById(R.id.myButtonAction));
        // The negative button of the wrong-answer dialog goes to the next question; after the last
        // one, that is the finish dialog.
        tap(shownDialog(), R.id.myButtonNegative);
        Dialog finish = shownDialog();
        assertEquals("You have finished all 5 questions!", text(finish, R.id.myTextViewTitle));
        // Questions 1, 2 (after its retry) and 3 were right; 4 was skipped and 5 was wrong, which
        // gives 3.
        assertEquals("You answered 3 of them correctly.", text(finish, R.id.myTextViewMsg));
        // Finishing resets the counters to question 1 with no right answers.
        assertEquals(1, progress.getQuestCount(1));
        assertEquals(0, progress.getCorrectCount(1));
        tap(finish, R.id.myButtonPositive);
        assertEquals("1/5", text(exam, R.id.tvInfo));
        assertEquals("0", text(exam, R.id.myTextViewRight));
    }

    /** The favourites: each liked phrase five times, its wrong choices from its own category. */
    @Test
    public void testOfTheFavourites() {
        MainActivity main = AppHost.launch();
        DetailActivity favourites = openDrawerItem(main, R.id.myResideMenuItemFavourites);
        shadowOf(favourites).clickMenuItem(R.id.itemStartTest);
        // With no favourites, starting the test only shows a toast and starts no activity.
        assertEquals(favourites.getString(R.string.empty_word_to_check), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(favourites).getNextStartedActivity());
        favourites.finish();

        DetailActivity greetings = openCategory(main, "Greetings");
        // Row 3 of Greetings is "Goodbye", whose Japanese is さようなら, the phrase asked in questions
        // 1 to 5 below.
        tap(row(greetings, 3).findViewById(R.id.myLikeButton));      // Goodbye
        greetings.finish();
        DetailActivity numbers = openCategory(main, "Numbers");
        tap(row(numbers, 0).findViewById(R.id.myLikeButton));
        String numberJapanese = text(row(numbers, 0), R.id.myTextViewJapanese);
        List<String> numberChoices = new ArrayList<>();
        // The first five Numbers rows are the Japanese that the second phrase's choices are
        // checked against.
        for (int i = 0; i < 5; i++)
            numberChoices.add(text(row(numbers, i), R.id.myTextViewJapanese));
        numbers.finish();

        favourites = openDrawerItem(main, R.id.myResideMenuItemFavourites);
        ExaminationActivity exam = startTest(favourites);
        assertEquals(favourites.getString(R.string.favourites), ((Toolbar) exam.findViewById(R.id.toolbar)).getTitle().toString());
        // Two liked phrases at five questions each make 10.
        assertEquals("1/10", text(exam, R.id.tvInfo));
        List<String> greetingChoices = Arrays.asList("おはようございます", "こんにちは", "こんばんは", "さようなら", "おやすみなさい");
        for (int n = 1; n <= 10; n++) {
            assertEquals(n + "/10", text(exam, R.id.tvInfo));
            String asked = n <= 5 ? "さようなら" : numberJapanese;
            List<String> category = n <= 5 ? greetingChoices : numberChoices;
            // Only questions 2 and 4 of each five offer Japanese choices from the phrase's own
            // category. Question 5 offers translations and 1 and 3 offer no choices, so on 5 and 1
            // only the Japanese shown is checked.
            if (n % 5 == 2 || n % 5 == 4) {
                List<String> shown = choices(exam);
                assertEquals("question " + n + " " + shown, 4, new HashSet<>(shown).size());
                assertTrue("question " + n + " " + shown, shown.contains(asked) && category.containsAll(shown));
            } else if (n % 5 == 0 || n % 5 == 1) {
                assertEquals(asked, text(exam, R.id.myTextViewJapanese));
            }
            // Every question is skipped, so the loop checks only what is shown and ends on the
            // finish dialog.
            tap(exam.findViewById(R.id.myButtonSkip));
        }
        Dialog finish = shownDialog();
        assertEquals("You have finished all 10 questions!", text(finish, R.id.myTextViewTitle));
    }

    @Test
    public void quizGame() {
        MainActivity main = AppHost.launch();
        QuizGameActivity quiz = openDrawerItem(main, R.id.myResideMenuItemQuiz);
        Lesson phrase = quizPhrase(quiz);
        // Category ids start at 1, so `categoryId - 1` indexes `CATEGORY_ICONS`.
        assertEquals(AppHost.CATEGORY_ICONS[(int) phrase.getCategoryId() - 1],
                shadowOf(((ImageView) quiz.findViewById(R.id.myImageViewIcon)).getDrawable()).getCreatedFromResId());
        String answer = phrase.getJapanese().split("/")[0];
        ViewGroup keyboard = quiz.findViewById(R.id.myTagGroupKeyBoard);
        // Both sides are sorted, so only the set of letters counts, not the order of the keys.
        assertEquals(sorted(answer), sorted(keys(keyboard)));
        assertEquals("00:30", text(quiz, R.id.myTextViewClock));
        // One second of looper time takes the 30-second clock down by one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:29", text(quiz, R.id.myTextViewClock));

        // a hint with no points
        tap(quiz.findViewById(R.id.myButtonHint));
        assertEquals(quiz.getString(R.string.msg_hint), ShadowToast.getTextOfLatestToast());

        // backspace gives the last key back
        type(keyboard, answer.substring(0, 1));
        assertEquals(1, ((ViewGroup) quiz.findViewById(R.id.myTagGroupAnswer)).getChildCount());
        tap(quiz.findViewById(R.id.myButtonBackspace));
        assertEquals(0, ((ViewGroup) quiz.findViewById(R.id.myTagGroupAnswer)).getChildCount());
        // Backspace has given back the only key used, so every key is enabled again.
        for (TextView key : keys(keyboard))
            assertTrue(key.isEnabled());

        // right: 5 points and the next phrase
        type(keyboard, answer);
        Dialog right = shownDialog();
        assertEquals(quiz.getString(R.string.right_title), text(right, R.id.myTextViewTitle));
        tap(right, R.id.myButtonPositive);
        assertEquals("5", text(quiz, R.id.myTextViewScore));
        // A right answer also restarts the clock at 30 seconds.
        assertEquals("00:30", text(quiz, R.id.myTextViewClock));

        // wrong: the right answer is shown; retry sets the score to 0
        phrase = quizPhrase(quiz);
        answer = phrase.getJapanese().split("/")[0];
        // The reversed answer is typed to fill the row in the wrong order.
        type(keyboard, new StringBuilder(answer).reverse().toString());
        Dialog wrong = shownDialog();
        assertEquals(quiz.getString(R.string.wrong_title), text(wrong, R.id.myTextViewTitle));
        // The message ends with the full Japanese, including any part after "/".
        assertTrue(text(wrong, R.id.myTextViewMsg).endsWith(quiz.getString(R.string.correct_answer) + phrase.getJapanese()));
        tap(wrong, R.id.myButtonPositive);
        assertEquals("0", text(quiz, R.id.myTextViewScore));

        // the clock runs out
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertEquals("00:01", text(quiz, R.id.myTextViewClock));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:00", text(quiz, R.id.myTextViewClock));
        assertEquals(quiz.getString(R.string.time_out), text(shownDialog(), R.id.myTextViewTitle));
    }


    /** The phrase whose translation the quiz shows. */
    static Lesson quizPhrase(QuizGameActivity quiz) {
        // The quiz shows the phrase's translation in the view with id `myTextViewJapanese`, so it
        // is matched against `getLocalizedTitle`.
        String shown = text(quiz, R.id.myTextViewJapanese);
        for (Lesson phrase : PhraseDao.getInstance(quiz).getAll())
            if (shown.equals(phrase.getLocalizedTitle(quiz)))
                return phrase;
        throw new AssertionError("no phrase translates as " + shown);
    }

    static String sorted(String word) {
        // Sorts by UTF-16 value, so case counts: "aAb" becomes "Aab".
        char[] letters = word.toCharArray();
        Arrays.sort(letters);
        return new String(letters);
    }

    static String sorted(List<TextView> keys) {
        // The key texts are joined and sorted together, so the result can be compared with
        // `sorted(answer)`.
        StringBuilder letters = new StringBuilder();
        for (TextView key : keys)
            letters.append(key.getText());
        return sorted(letters.toString());
    }
}
