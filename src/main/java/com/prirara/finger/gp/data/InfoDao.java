/*
 * Keeps a local record of downloaded online backgrounds in the online_bg table, keyed by image id.
 * One instance is shared through getInstance. Every read or write takes the helper's database,
 * runs one statement and calls closeDatabase inside a block synchronized on the helper, so callers
 * on different threads never overlap on it.
 */
package com.prirara.finger.gp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirara.finger.gp.bean.OnlineBgInfo;

/**
 * The online backgrounds downloaded to this device (table online_bg), one row per image id with
 * the path of the local copy.
 */
public class InfoDao {

    private static InfoDao instance;
    private final MagicDbHelper dbHelper;

    private InfoDao(Context context) {
        dbHelper = MagicDbHelper.getInstance(context);
    }

    /**
     * Synchronized so that two first callers cannot build two instances; only the first caller's
     * context reaches MagicDbHelper.getInstance.
     */
    public static synchronized InfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new InfoDao(context);
        }
        return instance;
    }

    /** Stores a downloaded background, replacing the row of the same id. */
    public void save(OnlineBgInfo info) {
        ContentValues values = new ContentValues();
        values.put("image_id", info.getId());
        values.put("standard_image_url", info.getUrl());
        values.put("local_stand_image", info.getLocal_stand_image());
        values.put("album", info.getAlbum());
        synchronized (dbHelper) {
            // CONFLICT_REPLACE deletes a row that clashes on a unique constraint and inserts the
            // new one, so saving again overwrites instead of failing.
            dbHelper.getDatabase().insertWithOnConflict(MagicDbHelper.TABLE_ONLINE_BG, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            dbHelper.closeDatabase();
        }
    }

    /** The stored background of this id, or null. */
    public OnlineBgInfo findById(String id) {
        OnlineBgInfo info = null;
        synchronized (dbHelper) {
            // Only two columns are read and the result's url stays unset; getString(0) and
            // getString(1) follow this projection's order.
            Cursor c = dbHelper.getDatabase().query(MagicDbHelper.TABLE_ONLINE_BG,
                    new String[]{"local_stand_image", "album"}, "image_id=?",
                    new String[]{String.valueOf(id)}, null, null, null);
            if (c.moveToFirst()) {
                info = new OnlineBgInfo();
                info.setId(id);
                info.setLocal_stand_image(c.getString(0));
                info.setAlbum(c.getString(1));
            }
            c.close();
            dbHelper.closeDatabase();
        }
        return info;
    }

    public void deleteById(String id) {
        synchronized (dbHelper) {
            dbHelper.getDatabase().delete(MagicDbHelper.TABLE_ONLINE_BG, "image_id=?",
                    new String[]{String.valueOf(id)});
            dbHelper.closeDatabase();
        }
    }
}
