/*
 * Static steps a user takes in the practice screens, each followed by running the main looper so
 * its effects are visible before the next assertion. Taps go through `tap(View)`, which also
 * checks that the view can be reached. Moves to a new screen go through `AppHost.follow`. The
 * permission and speech steps work through Robolectric shadows: they answer the last permission
 * request and feed results to the last recognizer. A missing view, dialog, key or request fails
 * with an `AssertionError` that names what was looked for.
 */
package com.elverix.nihongo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elverix.nihongo.activity.DetailActivity;
import com.elverix.nihongo.activity.ExaminationActivity;
import com.elverix.nihongo.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A user's steps in the practice jobs (J6-J8): taps through the screens the launcher leads to,
 * granting or denying the microphone, and speaking to the recognizer that stands in for the
 * device's.
 */
final class PracticeSteps {

    /**
     * Private so the class is used only through its static methods.
     */
    private PracticeSteps() {
    }

    /** Taps the category with this label in the main grid and follows it to its phrase list. */
    static DetailActivity openCategory(MainActivity main, String label) {
        // Only the children present after `layOut` are searched; a label not among them ends in
        // the error below.
        RecyclerView grid = AppHost.layOut(main.findViewById(R.id.myRecycleView));
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.grid_text);
            // `text` is null for a child without a `grid_text` view; `contentEquals` compares with
            // the `CharSequence` without converting it.
            if (text != null && label.contentEquals(text.getText())) {
                // The click goes to the card root inside the child, not to the child itself.
                grid.getChildAt(i).findViewById(R.id.myCardviewRoot).performClick();
                return AppHost.follow(main);
            }
        }
        throw new AssertionError("no category " + label + " in the grid");
    }

    /** The row of a phrase list, laid out, at this position. */
    static View row(Activity screen, int position) {
        RecyclerView list = AppHost.layOut(screen.findViewById(R.id.myRecycleView));
        // `getChildAt` counts the children that are laid out, so `position` is an index among the
        // rows shown.
        View row = list.getChildAt(position);
        assertNotNull("no row " + position, row);
        return row;
    }

    /** Answers the app's last permission request as a user would on the system dialog. */
    static void answerPermission(Activity screen, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertNotNull("the app asked for no permission", asked);
        // One result per requested permission, all the same, because a single answer covers the
        // whole request.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The app's permission state is set before the callback, so a permission check made inside
        // the callback agrees with the results passed to it.
        if (grant)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        else
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked.requestedPermissions);
        // The activity's result callback is called directly, so the flow goes on as though the
        // user had answered.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The recognizer the app started last, listening. */
    static ShadowSpeechRecognizer listening() {
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull("no recognizer was started", recognizer);
        ShadowSpeechRecognizer shadow = shadowOf(recognizer);
        // A recognizer that was created but never asked to listen has no last intent, so this
        // catches a start that did not happen.
        assertNotNull("the recognizer was not asked to listen", shadow.getLastRecognizerIntent());
        return shadow;
    }

    /** The recognizer hears these alternatives, best first. */
    static void hear(String... alternatives) {
        Bundle results = new Bundle();
        // The alternatives go under `RESULTS_RECOGNITION` in the order given, so the first one is
        // the best match.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(alternatives)));
        listening().triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on top, which must be showing. */
    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // The latest dialog may already be dismissed; only one still showing counts.
        assertTrue("the latest dialog is not showing", dialog.isShowing());
        return dialog;
    }

    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        assertNotNull("no text view " + id, view);
        return view.getText().toString();
    }

    static String text(Activity screen, int id) {
        // Searching from the decor view covers the whole window.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** Taps a button of a MessageDialog. */
    static void tap(Dialog dialog, int id) {
        // Unlike `tap(View)`, this step does not check whether the dialog button is enabled.
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        // a finger reaches only an enabled, clickable view
        assertTrue("not enabled: " + view, view.isEnabled() && view.isClickable());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The keys of a letter keyboard (a CustomTagGroup). */
    static ArrayList<TextView> keys(ViewGroup keyboard) {
        ArrayList<TextView> keys = new ArrayList<>();
        for (int i = 0; i < keyboard.getChildCount(); i++)
            keys.add((TextView) keyboard.getChildAt(i));
        return keys;
    }

    /** Taps the keys that spell word, each an enabled key with that letter. */
    static void type(ViewGroup keyboard, String word) {
        for (int i = 0; i < word.length(); i++) {
            // One letter at a time: for "Aa", 'A' and 'a' are matched separately and
            // case-sensitively.
            String letter = word.substring(i, i + 1);
            TextView found = null;
            for (TextView key : keys(keyboard)) {
                // Only enabled keys are free; a key already tapped is skipped, so repeated letters
                // use different keys.
                if (key.isEnabled() && letter.contentEquals(key.getText())) {
                    found = key;
                    break;
                }
            }
            assertNotNull("no free key " + letter, found);
            tap(found);
        }
    }

    /** Opens the drawer menu item with this id and follows it to the screen it opens. */
    static <T extends Activity> T openDrawerItem(MainActivity main, int itemId) {
        // The return type is whatever activity type the caller assigns to; a wrong guess fails
        // with `ClassCastException` at the caller.
        View item = main.findViewById(itemId);
        assertNotNull("no drawer item " + itemId, item);
        item.findViewById(R.id.myLayoutMenuItem).performClick();
        return AppHost.follow(main);
    }

    /** Taps "start test" in a phrase list's menu and follows it to the test. */
    static ExaminationActivity startTest(DetailActivity list) {
        // `clickMenuItem` returns false when no item handled the click, which fails here.
        assertTrue(shadowOf(list).clickMenuItem(R.id.itemStartTest));
        return AppHost.follow(list);
    }

    /** The texts of a choice question's four choices, in order. */
    static List<String> choices(Activity exam) {
        List<String> texts = new ArrayList<>();
        for (int id : CHOICES)
            texts.add(text(exam.findViewById(id), R.id.myTextViewContent));
        return texts;
    }

    /** Taps the choice with this text. */
    static void choose(Activity exam, String choice) {
        // `indexOf` takes the first match, and that position maps back to the same entry of
        // `CHOICES`.
        int at = choices(exam).indexOf(choice);
        assertTrue("no choice " + choice + " in " + choices(exam), at >= 0);
        tap(exam.findViewById(CHOICES[at]));
    }

    /** A choice shown other than this one. */
    static String choiceOtherThan(Activity exam, String right) {
        // Returns the first choice, in `CHOICES` order, that differs from `right`.
        for (String choice : choices(exam))
            if (!choice.equals(right))
                return choice;
        throw new AssertionError("only " + right + " to choose");
    }

    /**
     * The order here fixes the order of `choices`, and the index that `choose` maps back through.
     */
    private static final int[] CHOICES = {R.id.mySingleChoice1, R.id.mySingleChoice2, R.id.mySingleChoice3, R.id.mySingleChoice4};
}
