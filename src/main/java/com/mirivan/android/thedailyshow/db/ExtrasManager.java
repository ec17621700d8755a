/*
 * Keeps a small on-device record of which extras have been seen. One shared ExtrasManager opens
 * the database through ExtrasDBHelper, using the application context from ContextHolder. setNew
 * looks an extra up by key and either copies the stored new flag onto it or inserts it,
 * addOrUpdateItem writes an extra inside a transaction, and clearExtras trims the table to the 20
 * most recently written rows. Reads go through getReadableDatabase and writes through
 * getWritableDatabase on the same helper.
 */
package com.mirivan.android.thedailyshow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mirivan.android.common.ContextHolder;
import com.mirivan.android.thedailyshow.content.extras.bo.Extra;

import java.util.ArrayList;
import java.util.List;

public final class ExtrasManager {
    private static final String DATABASE_NAME = "extras_badge.store.db";
    private static final int DATABASE_VERSION = 2;

    private static ExtrasManager instance;

    private ExtrasDBHelper dbHelper;

    private ExtrasManager() {
        Context ctx = ContextHolder.getInstance().getContext();
        dbHelper = new ExtrasDBHelper(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lazily builds the single instance; synchronized so two threads calling at once don't create
     * two helpers on the same database file.
     */
    public static synchronized ExtrasManager getInstance() {
        if (ExtrasManager.instance == null) {
            ExtrasManager.instance = new ExtrasManager();
        }

        return ExtrasManager.instance;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Singleton");
    }

    /**
     * Returns every row ordered newest createDate first, or null rather than an empty list when
     * the table has no rows, so callers must check for null.
     */
    public List<PersistedExtra> getExtras() {
        List<PersistedExtra> extras = null;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.query(ExtrasDBHelper.EXTRAS_TABLE, null, null, null, null, null, ExtrasDBHelper.EXTRAS_COLUMNS[ExtrasDBHelper.CREATE_DATE_COL_INDEX] + " desc");
        if (cursor.moveToFirst()) {
            extras = new ArrayList<PersistedExtra>();
            do {
                extras.add(getPersistedExtra(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        if (extras == null || extras.isEmpty()) {
            extras = null;
        }

        return extras;
    }

    /**
     * Finds rows whose key equals the extra's key and returns the first one the cursor yields, or
     * null if there is none; the query has no ordering, so with duplicate keys the choice of row
     * is left to SQLite.
     */
    public PersistedExtra getExtraItem(Extra extra) {
        PersistedExtra result = null;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.query(ExtrasDBHelper.EXTRAS_TABLE, null, ExtrasDBHelper.EXTRAS_COLUMNS[ExtrasDBHelper.KEY_COL_INDEX] + "=?", new String[] { extra.getKey() }, null, null, null);
        List<PersistedExtra> history = null;
        if (cursor.moveToFirst()) {
            history = new ArrayList<PersistedExtra>();
            do {
                history.add(getPersistedExtra(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        if (history != null && !history.isEmpty()) {
            result = history.get(0);
        }

        return result;
    }

    /**
     * For a key not yet stored, saves the extra with its current new flag; for a known key,
     * overwrites the extra's flag with the stored one so the object reflects the saved state.
     */
    public void setNew(Extra extra) {
        PersistedExtra stored = getExtraItem(extra);
        if (stored == null) {
            addOrUpdateItem(extra);
        } else {
            extra.setNew(stored.isNew());
        }
    }

    /**
     * Keeps the first 20 entries of getExtras, which are the newest by createDate, and deletes the
     * rest by key in one transaction. For example, with 23 rows the entries at indices 20, 21 and
     * 22 are removed. Deleting by key also removes any newer row that shares that key.
     */
    public void clearExtras() {
        List<PersistedExtra> extras = getExtras();
        if (extras != null && extras.size() > 20) {
            Log.d("extras_manager", "start clear " + extras.size());
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                for (int i = 20; i < extras.size(); i++) {
                    PersistedExtra extra = extras.get(i);
                    db.delete(ExtrasDBHelper.EXTRAS_TABLE, ExtrasDBHelper.EXTRAS_COLUMNS[ExtrasDBHelper.KEY_COL_INDEX] + "=?", new String[] { extra.getKey() });
                    Log.d("extras_manager", "removed " + extra.getKey());
                }

                db.setTransactionSuccessful();
                Log.d("extras_manager", "cleared successful");
            } finally {
                db.endTransaction();
            }
        } else {
            Log.d("extras_manager", "size " + ((extras != null) ? extras.size() : "0"));
        }
    }

    private PersistedExtra getPersistedExtra(Cursor cursor) {
        PersistedExtra extra = new PersistedExtra();
        extra.setId(cursor.getInt(ExtrasDBHelper.ID_COL_INDEX));
        extra.setKey(cursor.getString(ExtrasDBHelper.KEY_COL_INDEX));
        // SQLite stores the boolean as an integer, so any value above zero reads back as true;
        // createDate is not read into the object.
        extra.setNew(cursor.getInt(ExtrasDBHelper.IS_NEW_COL_INDEX) > 0);
        return extra;
    }

    private ContentValues getContentValues(Extra item) {
        ContentValues values = new ContentValues();
        // The ID is only written when the extra already carries a database ID; otherwise
        // AUTOINCREMENT assigns one on insert.
        if (item.getDbId() != null) {
            values.put(ExtrasDBHelper.EXTRAS_COLUMNS[ExtrasDBHelper.ID_COL_INDEX], item.getDbId());
        }
        values.put(ExtrasDBHelper.EXTRAS_COLUMNS[ExtrasDBHelper.KEY_COL_INDEX], item.getKey());
        values.put(ExtrasDBHelper.EXTRAS_COLUMNS[ExtrasDBHelper.IS_NEW_COL_INDEX], item.isNew());
        // Every write, updates included, stamps the current time, which moves the row to the front
        // of the getExtras ordering and keeps it out of clearExtras' deletions.
        values.put(ExtrasDBHelper.EXTRAS_COLUMNS[ExtrasDBHelper.CREATE_DATE_COL_INDEX], System.currentTimeMillis());
        return values;
    }

    public void addOrUpdateItem(final Extra item) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            PersistedExtra historyItem = getExtraItem(item);
            if (historyItem == null) {
                db.insert(ExtrasDBHelper.EXTRAS_TABLE, null, getContentValues(item));
            } else {
                historyItem.setNew(item.isNew());
                db.update(ExtrasDBHelper.EXTRAS_TABLE, getContentValues(item),
                        ExtrasDBHelper.EXTRAS_COLUMNS[ExtrasDBHelper.KEY_COL_INDEX] + "=?",
                        new String[] {item.getKey()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
