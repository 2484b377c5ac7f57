/*
 * Opens the unpacked main.db read-write for each call and closes it afterwards, so tests can seed
 * rows or inspect them between the app's steps. The file must already exist, which needs the app's
 * first start to have run; otherwise open fails the test.
 */
package com.elverix.nihongo;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The app's main.db as its first start unpacked it (files/data/data/main.db), for tests to read and change. */
public final class MainDb {

    private MainDb() {
    }

    private static SQLiteDatabase open() {
        // The path is relative to the application's files directory.
        File db = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/data/main.db");
        assertTrue("main.db is unpacked", db.isFile());
        return SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public static void run(String... statements) {
        // Statements run in order on one connection without a transaction, so if one fails, the
        // ones before it stay applied.
        try (SQLiteDatabase db = open()) {
            for (String statement : statements)
                db.execSQL(statement);
        }
    }

    /** The first column of each row the query gives, as text. */
    public static List<String> column(String query) {
        List<String> values = new ArrayList<>();
        // Both the database and the cursor close on exit; a query with no rows gives an empty
        // list.
        try (SQLiteDatabase db = open(); Cursor cursor = db.rawQuery(query, null)) {
            while (cursor.moveToNext())
                values.add(cursor.getString(0));
        }
        return values;
    }
}
