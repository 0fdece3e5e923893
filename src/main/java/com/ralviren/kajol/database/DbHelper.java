/*
 * SQLite store of favourite wallpapers in kajol.db, at schema version 1. Each row copies the W_ID,
 * LIKE, VIEW and IMAGE strings of a wallpaper map into the columns w_id, likes, views and image.
 * Because w_id is UNIQUE, addFavourite uses CONFLICT_IGNORE to skip repeats, and isFavourite and
 * removeFavourite match on w_id. getAllFavourite rebuilds maps under the same Constant keys, so
 * its result fits the adapters that read those keys.
 */
package com.ralviren.kajol.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralviren.kajol.classes.Constant;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The favourites table: one row per wallpaper, keyed by its W_ID.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "kajol.db";
    private static final String TABLE_FAVOURITE = "favourite";

    public DbHelper(Context context) {
        // Raising the version from 1 makes SQLiteOpenHelper run onUpgrade on the next open.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "w_id TEXT UNIQUE NOT NULL, likes TEXT, views TEXT, image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so every stored favourite is gone after any version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
        onCreate(db);
    }

    /**
     * Adds the wallpaper unless it is a favourite already; returns whether a row was added.
     */
    public boolean addFavourite(HashMap<String, String> wallpaper) {
        ContentValues values = new ContentValues();
        values.put("w_id", wallpaper.get(Constant.W_ID));
        values.put("likes", wallpaper.get(Constant.LIKE));
        values.put("views", wallpaper.get(Constant.VIEW));
        values.put("image", wallpaper.get(Constant.IMAGE));
        // insertWithOnConflict returns -1 both when CONFLICT_IGNORE skips an existing or null w_id
        // and when an error occurs, so false does not tell the two apart.
        return getWritableDatabase().insertWithOnConflict(TABLE_FAVOURITE, null, values,
                SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public void removeFavourite(String wId) {
        // Deleting a w_id that is not stored changes nothing.
        getWritableDatabase().delete(TABLE_FAVOURITE, "w_id = ?", new String[]{wId});
    }

    public boolean isFavourite(String wId) {
        // Only the id column is fetched, because the answer depends solely on whether a matching
        // row exists.
        Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITE, new String[]{"id"}, "w_id = ?",
                new String[]{wId}, null, null, null);
        try {
            // moveToFirst is false on an empty result, which means the wallpaper is not a
            // favourite.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Every favourite, oldest first, keyed by the Constant keys.
     */
    public ArrayList<HashMap<String, String>> getAllFavourite() {
        ArrayList<HashMap<String, String>> favourites = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITE,
                new String[]{"w_id", "likes", "views", "image"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<>();
                // Column indexes 0 to 3 follow the projection order above, so the projection and
                // these reads must change together.
                map.put(Constant.W_ID, cursor.getString(0));
                map.put(Constant.LIKE, cursor.getString(1));
                map.put(Constant.VIEW, cursor.getString(2));
                map.put(Constant.IMAGE, cursor.getString(3));
                favourites.add(map);
            }
        } finally {
            cursor.close();
        }
        return favourites;
    }
}
