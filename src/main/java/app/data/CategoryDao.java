/*
 * Reads localized category labels from the category table of main.db in the app data directory.
 * Each public query opens the database, walks a cursor through cursorToCategory, then closes the
 * cursor and the database in a finally block, so no connection stays open between calls.
 * getInstance caches one instance in a static field, but the constructor is public, so callers can
 * also create separate instances.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elverix.nihongo.model.LocalizedLabel;
import com.elverix.nihongo.utils.AppDataDir;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao {
    private static CategoryDao instance = null;
    private Context context;
    private SQLiteDatabase database;
    private AppDataDir storage;

    public CategoryDao(Context context){
        this.context = context;
        storage = AppDataDir.getInstance(context);
    }

    public static CategoryDao getInstance(Context context){
        if(instance==null){
            instance = new CategoryDao(context);
        }
        return instance;
    }

    /**
     * Maps one row: english becomes the default text, chinese the second-language text and
     * vietnamese the first-language text. A missing column makes getColumnIndexOrThrow throw.
     */
    private LocalizedLabel cursorToCategory(Cursor cursor){
        LocalizedLabel category = new LocalizedLabel();
        category.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        category.setDefaultText(cursor.getString(cursor.getColumnIndexOrThrow("english")));
        category.setSecondLangText(cursor.getString(cursor.getColumnIndexOrThrow("chinese")));
        category.setFirstLangText(cursor.getString(cursor.getColumnIndexOrThrow("vietnamese")));
        return category;
    }

    private void openDatabase(){
        // Opened anew on every query and stored in the field, so the path is getDataPath plus
        // "/main.db" each time.
        database = context.openOrCreateDatabase(storage.getDataPath()+"/main.db",Context.MODE_PRIVATE,null);
    }

    private void closeDatabase(){
        database.close();
    }

    public List<LocalizedLabel> getAll(){
        List<LocalizedLabel> categories = new ArrayList<>();
        openDatabase();
        Cursor cursor = database.rawQuery("Select * from category",null);
        try{
            if(cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    categories.add(cursorToCategory(cursor));
                    cursor.moveToNext();
                }
            }
        }finally {
            cursor.close();
            closeDatabase();
        }
        return categories;
    }

    public LocalizedLabel getById(int categoryId){
        LocalizedLabel localizedLabel=null;
        openDatabase();
        // The int id is concatenated, so the SQL always holds a numeric literal; categoryId 5
        // gives "where _id = 5".
        String sql = "Select * from category where _id = "+categoryId;
        Cursor cursor = database.rawQuery(sql,null);
        try{
            if(cursor.moveToFirst()){
                localizedLabel = cursorToCategory(cursor);
            }
        }finally {
            cursor.close();
            closeDatabase();
        }
        // Null when moveToFirst finds no row; otherwise only the first matching row is used.
        return localizedLabel!=null? localizedLabel : null;
    }

}
