/*
 * Stores favourite wallpapers in one SQLite table whose columns mirror the Wallpaper fields, with
 * image_id as the primary key. Screens call isFavoritesExist to pick the star or like state, then
 * addOneFavorite or deleteFavorites; every query and write goes by image_id.
 */
package com.galnono.apps.chiranjeevi.wallpapers.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The favourites database: one row per favourite wallpaper, keyed by its image id.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "favorites.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVORITE = "favorite";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " (image_id TEXT PRIMARY KEY, image_name TEXT, image_upload TEXT, "
                + "image_url TEXT, type TEXT, resolution TEXT, size TEXT, mime TEXT, views INTEGER, downloads INTEGER, "
                + "category_name TEXT, tags TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and creates it again, so all saved favourites are
        // lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
        onCreate(db);
    }

    public boolean isFavoritesExist(String id) {
        // The id is passed as a bound argument, not written into the SQL text. moveToFirst is true
        // when a row exists, and try-with-resources closes the cursor in every case.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT image_id FROM " + TABLE_FAVORITE + " WHERE image_id = ?", new String[]{id})) {
            return cursor.moveToFirst();
        }
    }

    public void addOneFavorite(Wallpaper wallpaper) {
        ContentValues values = new ContentValues();
        values.put("image_id", wallpaper.image_id);
        values.put("image_name", wallpaper.image_name);
        values.put("image_upload", wallpaper.image_upload);
        values.put("image_url", wallpaper.image_url);
        values.put("type", wallpaper.type);
        values.put("resolution", wallpaper.resolution);
        values.put("size", wallpaper.size);
        values.put("mime", wallpaper.mime);
        values.put("views", wallpaper.views);
        values.put("downloads", wallpaper.downloads);
        values.put("category_name", wallpaper.category_name);
        values.put("tags", wallpaper.tags);
        // With CONFLICT_REPLACE, adding an id that is already stored overwrites its row instead of
        // failing, so each id keeps one row holding the newest field values.
        getWritableDatabase().insertWithOnConflict(TABLE_FAVORITE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteFavorites(Wallpaper wallpaper) {
        // Only image_id is used; deleting an id that is not stored changes nothing.
        getWritableDatabase().delete(TABLE_FAVORITE, "image_id = ?", new String[]{wallpaper.image_id});
    }
}
