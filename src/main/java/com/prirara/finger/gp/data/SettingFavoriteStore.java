package com.prirara.finger.gp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirara.finger.gp.bean.SettingFavoriteInfo;

/**
 * The ids of "who set my work as wallpaper" messages already seen (table who_setting). The home
 * page's poll asks syncLatest with the newest id it fetched, and saves the batch only when that id
 * is new.
 */
public class SettingFavoriteStore {

    private static SettingFavoriteStore instance;
    private final MagicDbHelper dbHelper;
    private final String table;

    protected SettingFavoriteStore(Context context, String table) {
        this.dbHelper = MagicDbHelper.getInstance(context);
        this.table = table;
    }

    public static synchronized SettingFavoriteStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingFavoriteStore(context, MagicDbHelper.TABLE_WHO_SETTING);
        }
        return instance;
    }

    /** 0 when the message id is not stored yet (the batch is new), 1 when it is already known. */
    public int syncLatest(int latestId) {
        synchronized (dbHelper) {
            Cursor c = dbHelper.getDatabase().query(table, new String[]{"msg_id"}, "msg_id=?",
                    new String[]{String.valueOf(latestId)}, null, null, null);
            boolean known = c.moveToFirst();
            c.close();
            dbHelper.closeDatabase();
            return known ? 1 : 0;
        }
    }

    /** Keeps the message id; an id already stored is left alone. */
    public void saveItem(SettingFavoriteInfo info) {
        ContentValues values = new ContentValues();
        values.put("msg_id", info.id);
        synchronized (dbHelper) {
            dbHelper.getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            dbHelper.closeDatabase();
        }
    }
}
