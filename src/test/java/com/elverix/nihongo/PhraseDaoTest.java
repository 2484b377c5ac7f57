/*
 * Checks PhraseDao's queries directly against main.db. The setup launches the app so the database
 * is unpacked before the DAO singleton is fetched. Each test then seeds or changes rows through
 * MainDb and compares the ids of the returned Lesson objects with expected lists, so both which
 * rows come back and their order are checked.
 */
package com.elverix.nihongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elverix.nihongo.model.Lesson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.PhraseDao;

/**
 * The phrase queries the main screen's jobs rest on, over main.db as the app's first start unpacks
 * it (18 categories of 5 phrases, _id 1 to 90).
 */
@RunWith(RobolectricTestRunner.class)
public class PhraseDaoTest {

    private PhraseDao phrases;

    @Before
    public void unpackTheData() {
        // Launching first makes sure main.db exists before PhraseDao reads it.
        AppHost.launch();
        phrases = PhraseDao.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void favouritesAreExactlyTheRowsWhoseFavoriteIsOne() {
        assertTrue(phrases.getFavorites().isEmpty());
        // Values 2 and -1 are stored to show that only an exact 1 counts as a favourite.
        MainDb.run("UPDATE temp SET favorite = 1 WHERE _id IN (3, 40)",
                "UPDATE temp SET favorite = 2 WHERE _id = 41",
                "UPDATE temp SET favorite = -1 WHERE _id = 42");
        List<Lesson> favourites = phrases.getFavorites();
        // Favourites come back ordered by _id.
        assertEquals(Arrays.asList(3L, 40L), ids(favourites));
        assertEquals(1, favourites.get(0).getFavorite());
    }

    @Test
    public void lengthFilterKeepsJapaneseOfTwoToFourteenCharacters() {
        // The inserted Japanese is 1, 2, 14 and 15 characters long, plus NULL; only the 2- and
        // 14-character rows, 102 and 103, pass the filter.
        MainDb.run(row(101, "あ"), row(102, "ああ"), row(103, "あいうえおかきくけこさしすせ"),
                row(104, "あいうえおかきくけこさしすせそ"), row(105, null));
        List<Long> expected = new ArrayList<>();
        for (long id = 1; id <= 90; id++) // the bundled phrases are 2 to 12 characters long
            expected.add(id);
        // The inserted rows follow all the bundled ones, matching _id order.
        expected.addAll(Arrays.asList(102L, 103L));
        assertEquals(expected, ids(phrases.getPhrasesByLength()));
    }

    @Test
    public void byCategoryGivesThatCategorysPhrasesOnly() {
        List<Lesson> colours = phrases.getByCategory(10);
        assertEquals(Arrays.asList(46L, 47L, 48L, 49L, 50L), ids(colours));
        for (Lesson phrase : colours)
            assertEquals(10, phrase.getCategoryId());
        // No category 19 exists, so the result is an empty list rather than an error.
        assertTrue(phrases.getByCategory(19).isEmpty());
        MainDb.run("DELETE FROM temp WHERE category_id = 10");
        assertTrue(phrases.getByCategory(10).isEmpty());
    }

    @Test
    public void updateFavoriteWritesTheLevelBackToTheRowWithThatId() {
        // The second phrase of category 1 has _id 2, which the next assertion checks before the
        // write.
        Lesson hello = phrases.getByCategory(1).get(1);
        assertEquals(2, hello.getId());
        hello.setFavorite(1);
        phrases.updateFavorite(hello);
        assertEquals(Arrays.asList("2"), MainDb.column("SELECT _id FROM temp WHERE favorite = 1"));
        hello.setFavorite(0);
        phrases.updateFavorite(hello);
        // A single distinct value of "0" shows every row is back to not liked.
        assertEquals(Arrays.asList("0"), MainDb.column("SELECT DISTINCT favorite FROM temp"));

        Lesson missing = new Lesson();
        missing.setId(999);
        missing.setFavorite(1);
        // Updating an _id with no row changes nothing and does not throw.
        phrases.updateFavorite(missing);
        assertEquals(Arrays.asList("0"), MainDb.column("SELECT DISTINCT favorite FROM temp"));
    }

    private static String row(int id, String japanese) {
        // Each inserted row goes in category 1 with 'x' in every other text column; a null
        // japanese is written as SQL NULL, not as a quoted string.
        return "INSERT INTO temp (_id, category_id, pinyin, japanese, voice, english, chinese, vietnamese) VALUES ("
                + id + ", 1, 'x', " + (japanese == null ? "NULL" : "'" + japanese + "'") + ", 'x', 'x', 'x', 'x')";
    }

    private static List<Long> ids(List<Lesson> lessons) {
        List<Long> ids = new ArrayList<>();
        for (Lesson lesson : lessons)
            ids.add(lesson.getId());
        return ids;
    }
}
