/*
 * Keeps one SQLite table of favorites, each row holding a title, link, image link and type under
 * an integer key. Inserts are deduplicated by title through isFavorite, and deletes and the main
 * lookup also match on title, while getFavorite matches on link. Each method opens the database
 * through the helper itself, and the methods that return a Cursor leave closing it to the caller.
 */
package com.velrilia.minasat3sk.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Minasat3SKDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the table and
     * every saved favorite.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "SQLiteMinasat3SK.db";
    public static final String FAVORITE_TABLE_NAME = "favorite";
    public static final String FAVORITE_COLUMN_ID = "_id";
    public static final String FAVORITE_COLUMN_TITLE = "title";
    public static final String FAVORITE_COLUMN_LINK = "link";
    public static final String FAVORITE_COLUMN_IMG_LINK = "img_link";
    public static final String FAVORITE_COLUMN_TYPE = "type";

    public Minasat3SKDbHelper(Context context) {
        super(context, "SQLiteHoyam.db", null, DATABASE_VERSION);
    }

    // Called when the database is created for the FIRST time.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because _id is INTEGER PRIMARY KEY, SQLite assigns it when an insert leaves it out, as
        // insertFavorite does.
        db.execSQL(
                "CREATE TABLE " + FAVORITE_TABLE_NAME + "(" +
                        FAVORITE_COLUMN_ID + " INTEGER PRIMARY KEY, " +
                        FAVORITE_COLUMN_TITLE + " TEXT, " +
                        FAVORITE_COLUMN_LINK + " TEXT, " +
                        FAVORITE_COLUMN_IMG_LINK + " TEXT," +
                        FAVORITE_COLUMN_TYPE + " TEXT" +
                        ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading keeps no data: the table is dropped and rebuilt empty, whatever the old and
        // new versions are.
        db.execSQL("DROP TABLE IF EXISTS " + FAVORITE_TABLE_NAME);
        onCreate(db);
    }

    public boolean insertFavorite(String title, String link, String img_link, String type) {
        // The insert is skipped when the title is already a favorite. The method returns true
        // either way.
        if (isFavorite(title) == false) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(FAVORITE_COLUMN_TITLE, title);
            contentValues.put(FAVORITE_COLUMN_LINK, link);
            contentValues.put(FAVORITE_COLUMN_IMG_LINK, img_link);
            contentValues.put(FAVORITE_COLUMN_TYPE, type);
            db.insert(FAVORITE_TABLE_NAME, null, contentValues);
        }
        return true;
    }

    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, FAVORITE_TABLE_NAME);
        return numRows;
    }

    /**
     * The argument is compared with the title column. The result is the number of rows deleted, 0
     * when no title matches.
     */
    public Integer deleteFavorite(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(FAVORITE_TABLE_NAME,
                FAVORITE_COLUMN_TITLE + " = ? ",
                new String[]{id});
    }

    /**
     * Matches the argument against the link column and returns the open cursor, which the caller
     * must close.
     */
    public Cursor getFavorite(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM " + FAVORITE_TABLE_NAME + " WHERE " + FAVORITE_COLUMN_LINK + "=?", new String[]{id});
        return res;
    }

    /**
     * Looks up rows by title and returns true only if the first row's title equals the argument
     * exactly. Any exception while opening or querying is caught and yields false, so
     * insertFavorite then goes on to insert.
     */
    public boolean isFavorite(String id) {
        boolean x = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("SELECT * FROM " + FAVORITE_TABLE_NAME + " WHERE " + FAVORITE_COLUMN_TITLE + "=?", new String[]{id});
            if (res.moveToFirst()) {
                if (id.equals(res.getString(res.getColumnIndex(FAVORITE_COLUMN_TITLE)))) {
                    x = true;
                }
            }
            res.close();
        } catch (Exception e) {

        }
        return x;
    }

    /**
     * Scans every favorite row and compares column 1, the title in onCreate's column order, with
     * the argument. The loop keeps going after a match, closes the cursor itself and logs each row
     * under the SOF_DB tag.
     */
    public boolean isFavorite2(String id) {
        Log.d("SOF_DB", "Searchable : " + id);
        boolean x = false;
        Cursor cursor = getAllFavorites();
        if (cursor.moveToFirst()) {
            do {
                Log.d("SOF_DB", "Title : " + cursor.getString(1));
                Log.d("SOF_DB", "Link : " + cursor.getString(2));
                String url = cursor.getString(1);

                if (url.equals(id)) {
                    x = true;
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return x;
    }


    /**
     * Rows come back with their columns in table order (_id, title, link, img_link, type). The
     * caller owns the cursor and must close it.
     */
    public Cursor getAllFavorites() {
        Cursor res = this.getReadableDatabase().rawQuery("SELECT * FROM " + FAVORITE_TABLE_NAME, null);
        return res;
    }


}
