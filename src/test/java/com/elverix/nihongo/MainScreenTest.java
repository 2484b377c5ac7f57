/*
 * Drives the main screen the way a user would. Each test starts the app through AppHost, taps real
 * views, and then compares what is shown with rows read or changed through MainDb, so the UI and
 * the data are checked against the same unpacked main.db. The helpers at the bottom wrap the taps:
 * openCategory lays out the grid and follows the started DetailActivity, openDrawer finds the
 * toolbar's navigation button, tapDrawerItem clicks items in the drawer header, and openSearch
 * expands the toolbar SearchView. Grid positions are offset by one everywhere because the first
 * child is the ad row.
 */
package com.elverix.nihongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elverix.nihongo.activity.DetailActivity;
import com.elverix.nihongo.activity.MainActivity;
import com.elverix.nihongo.utils.PrefsHelper;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The main screen's jobs, each started from the launcher and driven by taps: the category grid
 * (J2), a category's phrase list (J3), favourites (J4), search (J5), and the drawer extras and the
 * back key (J13).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Used to build both the expected store URI and the shared link.
     */
    private static final String PACKAGE = "com.elverix.nihongo";

    @Test
    public void categoryGridShowsEachCategoryInTheChosenLanguageAndOpensItsPhrases() {
        // Indexed by the number passed to setLanguage, so the order must stay english, vietnamese,
        // chinese.
        String[] columns = {"english", "vietnamese", "chinese"};

        // First start: once the data is unpacked, House (7) moves to _id 40, so that its place in
        // the grid (now the last) and its _id differ.
        Activity splash = AppHost.startLauncher();
        // Waits until the splash screen has queued its next activity; the database edit that
        // follows must land before MainActivity reads the categories.
        AppHost.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Both the category row and its phrases move, so House keeps its five phrases under the
        // new _id 40.
        MainDb.run("UPDATE category SET _id = 40 WHERE _id = 7", "UPDATE temp SET category_id = 40 WHERE category_id = 7");
        MainActivity main = AppHost.follow(splash);

        // Language 0 checks the activity that is already running; later rounds store the language
        // and launch a new MainActivity to pick it up.
        for (int language = 0; language < 3; language++) {
            if (language > 0) {
                PrefsHelper.getInstance(main).setLanguage(language);
                main = AppHost.launch();
            }
            // Labels come back in the table's row order, which is the order the grid is expected
            // to show.
            List<String> labels = MainDb.column("SELECT " + columns[language] + " FROM category");
            RecyclerView grid = AppHost.layOut(main.findViewById(R.id.myRecycleView));
            int spanCount = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
            // The expected count is one ad row plus 18 category cells.
            assertEquals(1 + 18, grid.getChildCount());
            // the ad row on top, across the whole row, showing its placeholder
            View ad = grid.getChildAt(0);
            ViewGroup slot = ad.findViewById(R.id.myNativeAdsLayout);
            assertEquals(1, slot.getChildCount());
            // The ad's span size equals the span count, so it fills a whole grid row.
            assertEquals(spanCount, ((GridLayoutManager.LayoutParams) ad.getLayoutParams()).getSpanSize());
            for (int i = 0; i < 18; i++) {
                View cell = grid.getChildAt(1 + i);
                assertEquals(1, ((GridLayoutManager.LayoutParams) cell.getLayoutParams()).getSpanSize());
                assertEquals(labels.get(i), text(cell, R.id.grid_text));
                RoundedDrawable icon = (RoundedDrawable) ((ImageView) cell.findViewById(R.id.grid_image)).getDrawable();
                // Icons are compared by the resource id their bitmap was decoded from, in grid
                // order against AppHost.CATEGORY_ICONS.
                assertEquals(AppHost.CATEGORY_ICONS[i], shadowOf(icon.getSourceBitmap()).getCreatedFromResId());
            }
        }

        // a tap on House, last in the grid, opens its phrases by its _id
        DetailActivity detail = openCategory(main, 17);
        assertEquals(40, detail.getIntent().getIntExtra("ID", -1));
        // Chinese, because the last language round set language 2, which is the chinese column.
        assertEquals("房子", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView phrases = AppHost.layOut(detail.findViewById(R.id.myRecycleView));
        // Each category holds five phrases, so all of them are laid out at once.
        assertEquals(5, phrases.getChildCount());
        assertEquals("部屋", text(phrases.getChildAt(0), R.id.myTextViewJapanese));
    }

    @Test
    public void phraseListShowsItsPhrasesPlaysATappedCardAndShowsEmptyTextWhenThereAreNone() {
        MainActivity main = AppHost.launch();
        DetailActivity detail = openCategory(main, 1); // Conversation
        RecyclerView list = AppHost.layOut(detail.findViewById(R.id.myRecycleView));
        assertEquals(5, list.getChildCount());
        assertEquals(View.GONE, detail.findViewById(R.id.myTextViewEmpty).getVisibility());
        // The second card of the Conversation list.
        View card = list.getChildAt(1);
        assertEquals("Excuse me", text(card, R.id.myTextViewMeaning));
        assertEquals("すみません", text(card, R.id.myTextViewJapanese));
        assertEquals("sumimasen", text(card, R.id.myTextViewRomaji));
        assertEquals(View.GONE, card.findViewById(R.id.myExpandableLayout).getVisibility());

        // a tap expands the card and plays its voice, a bundled file
        String voice = voiceFile("sumimasen");
        assertTrue(new File(voice).isFile());
        card.performClick();
        AppHost.layOut(list);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.myExpandableLayout).getVisibility());
        // Only the tapped card expands; its neighbour stays collapsed.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.myExpandableLayout).getVisibility());
        assertEquals(1, AppHost.timesPlayed(voice));
        // once the clip has ended, the sound button plays it again
        AppHost.frames(detail, 1100);
        list.getChildAt(1).findViewById(R.id.myImageButtonSound).performClick();
        assertEquals(2, AppHost.timesPlayed(voice));

        // a category without phrases shows the empty text
        AppHost.pressBack(detail);
        // Back finishes DetailActivity, and the grid in main is tapped again.
        assertTrue(detail.isFinishing());
        // With no move this time, grid position 17 is category_id 18; deleting its rows leaves
        // that category empty.
        MainDb.run("DELETE FROM temp WHERE category_id = 18");
        DetailActivity empty = openCategory(main, 17); // Tongue twisters
        assertEquals(0, AppHost.layOut(empty.findViewById(R.id.myRecycleView)).getChildCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.myTextViewEmpty).getVisibility());
    }

    @Test
    public void heartStoresTheLikeAndTheFavouritesListShowsAndDropsLikedPhrases() {
        MainActivity main = AppHost.launch();
        DetailActivity greetings = openCategory(main, 0);
        RecyclerView list = AppHost.layOut(greetings.findViewById(R.id.myRecycleView));
        // The second row is the phrase with _id 2.
        View hello = list.getChildAt(1).findViewById(R.id.myLikeButton); // _id 2
        hello.performClick();
        assertEquals(1, favorite(2));
        hello.performClick();
        assertEquals(0, favorite(2));
        // A third tap leaves the phrase liked again, ready for the favourites list.
        hello.performClick();
        list.getChildAt(3).findViewById(R.id.myLikeButton).performClick(); // Goodbye, _id 4
        // column returns text, so the ids are compared as strings.
        assertEquals(Arrays.asList("2", "4"), MainDb.column("SELECT _id FROM temp WHERE favorite = 1"));
        AppHost.pressBack(greetings);

        // drawer item 1: the favourites
        openDrawer(main);
        tapDrawerItem(main, R.id.myResideMenuItemFavourites);
        DetailActivity favourites = AppHost.follow(main);
        // The favourites screen is the same DetailActivity, opened with ID 10000 in place of a
        // category _id.
        assertEquals(10000, favourites.getIntent().getIntExtra("ID", -1));
        assertEquals("Favourites", ((Toolbar) favourites.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView liked = AppHost.layOut(favourites.findViewById(R.id.myRecycleView));
        assertEquals(2, liked.getChildCount());
        assertEquals("Hello", text(liked.getChildAt(0), R.id.myTextViewMeaning));
        assertEquals("Goodbye", text(liked.getChildAt(1), R.id.myTextViewMeaning));
        // A liked row shows its heart as selected.
        assertTrue(liked.getChildAt(0).findViewById(R.id.myLikeButton).isSelected());

        // unliking there removes the row
        liked.getChildAt(0).findViewById(R.id.myLikeButton).performClick();
        // The list is laid out again so that the removed row no longer appears among its children.
        AppHost.layOut(liked);
        assertEquals(1, liked.getChildCount());
        assertEquals("Goodbye", text(liked.getChildAt(0), R.id.myTextViewMeaning));
        assertEquals(0, favorite(2));
        assertEquals(1, favorite(4));
    }

    @Test
    public void searchListsEveryPhraseWhoseTranslationHoldsTheTextAndMarksLikedOnes() throws InterruptedException {
        MainActivity main = AppHost.launch();
        // Liking _id 5 before searching checks that search results carry the stored like.
        MainDb.run("UPDATE temp SET favorite = 1 WHERE _id = 5"); // Good night, liked
        RecyclerView results = main.findViewById(R.id.myRecycleViewSearch);
        SearchView search = openSearch(main);
        EditText field = search.findViewById(R.id.search_src_text);

        // Appending one letter per call makes the query change at every prefix, and the mixed case
        // checks that matching ignores case.
        type(field, "gOOd"); // letter by letter, in any case
        // Search results arrive asynchronously, so the test idles until the adapter holds all
        // four.
        AppHost.idleUntil(() -> results.getAdapter().getItemCount() == 4);
        AppHost.layOut(results);
        // The order of the results is the order of the rows in temp.
        assertEquals(Arrays.asList("Good morning", "Good evening", "Goodbye", "Good night"), shown(results));
        assertFalse(results.getChildAt(0).findViewById(R.id.myLikeButton).isSelected());
        assertTrue(results.getChildAt(3).findViewById(R.id.myLikeButton).isSelected());

        // an empty query clears the list
        field.setText("");
        AppHost.idleUntil(() -> results.getAdapter().getItemCount() == 0);

        // the searches leave the shown list alone until the main thread takes their matches, so
        // typing while the list is laid out can't change it under the layout
        type(field, "evening");
        CountDownLatch searched = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in submission order, so once this task
        // counts down, every search queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(searched::countDown); // runs after the queued searches
        assertTrue(searched.await(10, TimeUnit.SECONDS));
        // The searches are done but the main thread has not yet run, so the adapter must still
        // show the old, empty list.
        assertEquals(0, results.getAdapter().getItemCount());
        AppHost.idleUntil(() -> results.getAdapter().getItemCount() == 1);

        // so does closing the search (its close button empties the query, then collapses it)
        search.findViewById(R.id.search_close_btn).performClick();
        AppHost.idleUntil(() -> results.getAdapter().getItemCount() == 0);
        // A second tap on the close button, with the query already empty, collapses the view.
        search.findViewById(R.id.search_close_btn).performClick();
        assertTrue(search.isIconified());
    }

    @Test
    public void drawerRatesSharesAndShowsPrivacyAndBackClosesDrawerThenSearchThenAsksToExit() {
        MainActivity main = AppHost.launch();

        // item 4: the store page of the app
        openDrawer(main);
        tapDrawerItem(main, R.id.myResideMenuItemRate);
        // Rate opens the market details URI for PACKAGE.
        assertStorePage(shadowOf(main).getNextStartedActivity());

        // item 5: a plain-text send chooser with the app's link
        openDrawer(main);
        tapDrawerItem(main, R.id.myResideMenuItemShare);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the application_url string followed by the package name.
        assertEquals(main.getString(R.string.application_url) + PACKAGE, send.getStringExtra(Intent.EXTRA_TEXT));

        // item 6: the privacy dialog, its WebView on the bundled page
        openDrawer(main);
        tapDrawerItem(main, R.id.myResideMenuItemPrivacy);
        // The dialog fragment is found under the tag "Privacy".
        DialogFragment privacy = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Privacy");
        assertTrue(privacy.getDialog().isShowing());
        WebView page = privacy.getDialog().findViewById(R.id.webview);
        // The WebView shadow records the last URL it was asked to load.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(assetExists(main, "privacy_policy.html"));
        privacy.getDialog().dismiss();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Dismissing the dialog leaves the drawer, which the item tap closed, still shut.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));

        // back: first the open drawer closes
        int dialogs = ShadowDialog.getShownDialogs().size();
        openDrawer(main);
        AppHost.pressBack(main);
        // 800 ms of frames lets the drawer finish its closing slide.
        AppHost.frames(main, 800);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // then an open search is reset
        SearchView search = openSearch(main);
        RecyclerView results = main.findViewById(R.id.myRecycleViewSearch);
        type(search.findViewById(R.id.search_src_text), "good");
        AppHost.idleUntil(() -> results.getAdapter().getItemCount() == 4);
        AppHost.pressBack(main);
        assertTrue(search.isIconified());
        assertEquals("", search.getQuery().toString());
        AppHost.idleUntil(() -> results.getAdapter().getItemCount() == 0);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // then the exit dialog: cancel stays, rate now opens the store, exit leaves
        AppHost.pressBack(main);
        // The same exit reference is used after every later back press, so the activity must show
        // this same AlertDialog instance each time.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        tap(exit.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        AppHost.pressBack(main);
        tap(exit.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertStorePage(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        AppHost.pressBack(main);
        tap(exit.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
    }

    // --- taps and reads ---

    /** Taps the category at position in the grid (below the ad row) and follows to its list. */
    private static DetailActivity openCategory(MainActivity main, int position) {
        RecyclerView grid = AppHost.layOut(main.findViewById(R.id.myRecycleView));
        // 1 + position skips the ad row at child 0.
        grid.getChildAt(1 + position).performClick();
        return AppHost.follow(main);
    }

    /** Taps the toolbar's drawer button and waits for the drawer to slide open. */
    private static void openDrawer(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        View button = null;
        // The toolbar does not hand out its navigation button, so the loop picks the ImageButton
        // whose content description equals the toolbar's navigation content description.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && toolbar.getNavigationContentDescription() != null
                    && toolbar.getNavigationContentDescription().equals(child.getContentDescription()))
                button = child;
        }
        assertNotNull("the toolbar shows the drawer button", button);
        button.performClick();
        // 800 ms of frames lets the drawer finish sliding open before it is checked.
        AppHost.frames(main, 800);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    /** Taps a drawer item and lets the drawer slide shut. */
    private static void tapDrawerItem(MainActivity main, int itemId) {
        // The drawer's items are views inside the NavigationView's first header, not menu items,
        // so each is reached by id and its inner myLayoutMenuItem is clicked.
        View header = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(itemId).findViewById(R.id.myLayoutMenuItem).performClick();
        AppHost.frames(main, 800);
    }

    /** Taps the search icon in the toolbar. */
    private static SearchView openSearch(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        assertTrue(search.isIconified());
        search.findViewById(R.id.search_button).performClick();
        assertFalse(search.isIconified());
        return search;
    }

    /** Taps a view and lets what it posts run. */
    private static void tap(View view) {
        // performClick returns true only if a click listener handled the tap, so a view with no
        // listener fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text into field one letter at a time. */
    private static void type(EditText field, String text) {
        // Each append changes the text once, so listeners see every prefix; for example, "gOOd"
        // gives "g", "gO", "gOO" and then "gOOd".
        for (int i = 0; i < text.length(); i++)
            field.append(text.substring(i, i + 1));
    }

    private static List<String> shown(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(text(list.getChildAt(i), R.id.myTextViewMeaning));
        return texts;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertStorePage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + PACKAGE, intent.getDataString());
    }

    private static boolean assetExists(Context context, String name) {
        try {
            context.getAssets().open(name).close();
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    // --- the stored data ---

    private static int favorite(int id) {
        // Reads the first row only; an _id with no row makes get(0) throw.
        return Integer.parseInt(MainDb.column("SELECT favorite FROM temp WHERE _id = " + id).get(0));
    }

    private static String voiceFile(String voice) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/data/voice/" + voice + "_f.ogg").getPath();
    }
}
