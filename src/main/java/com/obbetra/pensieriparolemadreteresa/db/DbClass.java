/*
 * Keeps the user's profile and the favourite thought numbers in one SQLite file through
 * SQLiteOpenHelper. Each public method opens the database, runs one statement or query and then
 * calls close(), so no connection stays open between calls and callers never close anything
 * themselves.
 */
package com.obbetra.pensieriparolemadreteresa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obbetra.pensieriparolemadreteresa.data.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Database dell'App: il profilo dell'utente e i numeri dei pensieri preferiti.
 */
public class DbClass extends SQLiteOpenHelper {

    private static final String DB_NAME = "pensieri.db";
    private static final int DB_VERSION = 1;

    public DbClass(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, name TEXT, img BLOB)");
        // preferiti has no key or unique constraint, so the same number can be stored more than
        // once.
        db.execSQL("CREATE TABLE preferiti (num INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * L'utente salvato, o un utente vuoto quando non ce n'è ancora uno.
     */
    public User getUser() {
        // With an empty table the returned User keeps its defaults: id 0, null name and null
        // image, so its getBitmap gives null.
        User user = new User();
        Cursor cursor = getReadableDatabase().query("user", new String[]{"id", "name", "img"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            user.setId(cursor.getInt(0));
            user.setName(cursor.getString(1));
            user.setImg(cursor.getBlob(2));
        }
        cursor.close();
        close();
        return user;
    }

    /**
     * Salva l'utente sotto il suo id, sostituendo quello che c'era.
     */
    public void updateUser(User user) {
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("name", user.getName());
        values.put("img", user.getImg());
        // replace deletes any row with the same primary key before inserting, so a User whose id
        // is still 0, as one from an empty getUser, always overwrites the row with id 0.
        getWritableDatabase().replace("user", null, values);
        close();
    }

    public void aggiungiPensiero(int num) {
        ContentValues values = new ContentValues();
        values.put("num", num);
        getWritableDatabase().insert("preferiti", null, values);
        close();
    }

    public void eliminaPensiro(int num) {
        // Removes every row holding num, so repeated inserts of one number all go at once; a
        // number that is absent deletes nothing.
        getWritableDatabase().delete("preferiti", "num = ?", new String[]{String.valueOf(num)});
        close();
    }

    public List<Integer> listPensiriPreferiti() {
        List<Integer> preferiti = new ArrayList<>();
        // There is no ORDER BY: the numbers come back in whatever order SQLite returns, repeats
        // included.
        Cursor cursor = getReadableDatabase().query("preferiti", new String[]{"num"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            preferiti.add(cursor.getInt(0));
        }
        cursor.close();
        close();
        return preferiti;
    }
}
