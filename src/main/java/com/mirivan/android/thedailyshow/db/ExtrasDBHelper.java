/*
 * Defines the SQLite schema for a table of extras, each row holding a key, a new flag and a
 * creation time, and creates or rebuilds that table when the helper opens the database.
 */
package com.mirivan.android.thedailyshow.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ExtrasDBHelper extends SQLiteOpenHelper {
    /**
     * Positions of the columns in EXTRAS_COLUMNS and in a cursor from a query with no projection,
     * which matches the order the table is created in.
     */
    public static final int ID_COL_INDEX = 0;
    public static final int KEY_COL_INDEX = 1;
    public static final int IS_NEW_COL_INDEX = 2;
    public static final int CREATE_DATE_COL_INDEX = 3;

    public static final String EXTRAS_TABLE = "EXTRAS";

    public static final String[] EXTRAS_COLUMNS = { "ID", "key", "isNew", "createDate" };

    public static final String CREATE_EXTRAS_TABLE_SQL = "CREATE TABLE " + EXTRAS_TABLE + " ("
            + EXTRAS_COLUMNS[ID_COL_INDEX] + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + EXTRAS_COLUMNS[KEY_COL_INDEX] + " STRING NOT NULL, "
            + EXTRAS_COLUMNS[IS_NEW_COL_INDEX] + " BOOLEAN, "
            + EXTRAS_COLUMNS[CREATE_DATE_COL_INDEX] + " LONG)";

    /**
     * Selection for a single row by its ID; the caller supplies the ID as the one bind argument.
     */
    public static final String EXTRAS_SELECTION = EXTRAS_COLUMNS[ID_COL_INDEX] + "=?";

    public static final String DROP_EXTRAS_TABLE_SQL = "DROP TABLE IF EXISTS " + EXTRAS_TABLE;

    public ExtrasDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL(CREATE_EXTRAS_TABLE_SQL);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Any version change drops the table and recreates it empty, so all stored rows are lost;
     * onCreate runs after the drop's transaction has ended.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();
            db.execSQL(DROP_EXTRAS_TABLE_SQL);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onCreate(db);
    }
}
