/*
 * Reads and updates phrase rows, mapped to Lesson objects, in the temp table of main.db under the
 * app data directory. Each method opens the database, runs one query or update and closes it
 * again; the readers close the cursor and the database in a finally block. The list queries share
 * one cursor loop through cursorToPhrase and return an empty list when nothing matches, while
 * getRandom returns null. updateFavorite writes back the favorite flag of a Lesson obtained from
 * these queries.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elverix.nihongo.model.Lesson;
import com.elverix.nihongo.utils.AppDataDir;

import java.util.ArrayList;
import java.util.List;

public class PhraseDao {
    private static PhraseDao instance = null;
    private Context context;
    private SQLiteDatabase database;
    private AppDataDir storage;

    public PhraseDao(Context context){
        this.context = context;
        storage = AppDataDir.getInstance(context);
    }

    public static PhraseDao getInstance(Context context){
        if(instance==null){
            instance = new PhraseDao(context);
        }
        return instance;
    }

    /**
     * Maps one row of the temp table. The favorite column goes into favorite and _id into id, and
     * updateFavorite relies on that pairing to write back. A missing column makes
     * getColumnIndexOrThrow throw.
     */
    private Lesson cursorToPhrase(Cursor cursor){
        Lesson phrase = new Lesson();
        phrase.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        phrase.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow("category_id")));
        // The pinyin column feeds the reading, which VoiceCheckDialog shows as the romaji line.
        phrase.setReading(cursor.getString(cursor.getColumnIndexOrThrow("pinyin")));
        phrase.setJapanese(cursor.getString(cursor.getColumnIndexOrThrow("japanese")));
        phrase.setFavorite(cursor.getInt(cursor.getColumnIndexOrThrow("favorite")));
        // The voice column becomes the romaji field; VoiceCheckDialog appends "_f.ogg" to it to
        // name the audio file it plays.
        phrase.setRomaji(cursor.getString(cursor.getColumnIndexOrThrow("voice")));
        // The status column is read and handed to ignoreStatus rather than to a setter.
        phrase.ignoreStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        phrase.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("english")));
        phrase.setChineseTitle(cursor.getString(cursor.getColumnIndexOrThrow("chinese")));
        phrase.setVietnameseTitle(cursor.getString(cursor.getColumnIndexOrThrow("vietnamese")));
        return phrase;
    }

    private void openDatabase(){
        // Each call opens a fresh handle to getDataPath plus "/main.db" and replaces the field.
        database = context.openOrCreateDatabase(storage.getDataPath()+"/main.db",Context.MODE_PRIVATE,null);
    }

    private void closeDatabase(){
        database.close();
    }

    public List<Lesson> getAll(){
        List<Lesson> phrases = new ArrayList<>();
        openDatabase();
        Cursor cursor = database.rawQuery("Select * from temp",null);
        try{
            if(cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    phrases.add(cursorToPhrase(cursor));
                    cursor.moveToNext();
                }
            }
        }finally {
            cursor.close();
            closeDatabase();
        }
        return phrases;
    }

    public Lesson getRandom(){
        Lesson phrase=null;
        openDatabase();
        // The subquery picks one random _id and the outer select fetches rows with that id.
        // moveToNext from the before-first position lands on the first row. An empty table yields
        // null.
        Cursor cursor = database.rawQuery("select * from temp where _id IN  (select _id FROM temp ORDER BY RANDOM() LIMIT 1) ",null);
        try{
            if(cursor.moveToNext()){
                phrase = cursorToPhrase(cursor);
            }
        }finally {
            cursor.close();
            closeDatabase();
        }
        return phrase;
    }

    public List<Lesson> getFavorites(){
        List<Lesson> phrases = new ArrayList<>();
        openDatabase();
        // Only rows whose favorite equals exactly 1 are returned; any other value, including null,
        // is left out.
        Cursor cursor = database.rawQuery("Select * from temp where favorite = 1",null);
        try{
            if(cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    phrases.add(cursorToPhrase(cursor));
                    cursor.moveToNext();
                }
            }
        }finally {
            cursor.close();
            closeDatabase();
        }
        return phrases;
    }

    public List<Lesson> getPhrasesByLength(){
        List<Lesson> phrases = new ArrayList<>();
        openDatabase();
        // Keeps phrases whose japanese text is 2 to 14 characters long: 14 characters qualify,
        // while 1 or 15 do not. A null japanese gives a null LENGTH and the row is excluded.
        Cursor cursor = database.rawQuery("Select * from temp WHERE  LENGTH(japanese)>=2 and  LENGTH(japanese)<=14",null);
        try{
            if(cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    phrases.add(cursorToPhrase(cursor));
                    cursor.moveToNext();
                }
            }
        }finally {
            cursor.close();
            closeDatabase();
        }
        return phrases;
    }

    public List<Lesson> getByCategory(long categoryId){
        List<Lesson> phrases = new ArrayList<>();
        openDatabase();
        // The long id is concatenated as a number; categoryId 3 gives "where category_id = 3".
        String sql = "Select * from temp where category_id = "+categoryId;
        Cursor cursor = database.rawQuery(sql,null);
        try{
            if(cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    phrases.add(cursorToPhrase(cursor));
                    cursor.moveToNext();
                }
            }
        }finally {
            cursor.close();
            closeDatabase();
        }
        return phrases;
    }

    /**
     * Writes getFavorite into favorite for the row whose _id equals getId, mirroring
     * cursorToPhrase. No matching row means nothing changes.
     */
    public void updateFavorite(Lesson lesson){
        openDatabase();
        ContentValues values = new ContentValues();
        values.put("favorite",lesson.getFavorite());
        // The where clause is built from the int id, for example "_id = 12"; update returns the
        // changed-row count, which is not read here.
        database.update("temp",values,"_id = "+lesson.getId(),null);
        closeDatabase();
    }
}
