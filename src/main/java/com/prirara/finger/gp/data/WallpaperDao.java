package com.prirara.finger.gp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirara.finger.gp.bean.OnlineWallpaperInfo;

import java.util.ArrayList;

/**
 * The online wallpapers downloaded to this device (table online_wp), one row per local folder.
 * findByShareId, findByShareid and queryByShareId are the same lookup, as are the two deletes.
 */
public class WallpaperDao {

    private static WallpaperDao instance;
    private final MagicDbHelper dbHelper;

    private WallpaperDao(Context context) {
        dbHelper = MagicDbHelper.getInstance(context);
    }

    public static synchronized WallpaperDao getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperDao(context);
        }
        return instance;
    }

    /**
     * Saves a downloaded wallpaper, replacing the row of the same local path; the first four
     * download files are kept. Returns false for a wallpaper without a local path.
     */
    public boolean insert(OnlineWallpaperInfo info) {
        if (info == null || info.getLocal_path() == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("avatar", info.getAvatar());
        MagicDbHelper.putDownloadFiles(values, info.getDownloadfile());
        values.put("imageurl", info.getImageurl());
        values.put("ispraise", info.getIspraise());
        values.put("name", info.getName());
        values.put("praise_num", info.getPraise_num());
        values.put("shareid", info.getShareid());
        values.put("localpath", info.getLocal_path());
        synchronized (dbHelper) {
            long id = dbHelper.getDatabase().insertWithOnConflict(MagicDbHelper.TABLE_ONLINE_WP, null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            dbHelper.closeDatabase();
            return id != -1;
        }
    }

    /** The newest row with this share id, or null. */
    public OnlineWallpaperInfo findByShareId(String shareId) {
        OnlineWallpaperInfo info = null;
        synchronized (dbHelper) {
            Cursor c = dbHelper.getDatabase().query(MagicDbHelper.TABLE_ONLINE_WP, null, "shareid=?",
                    new String[]{String.valueOf(shareId)}, null, null, "id DESC", "1");
            if (c.moveToFirst()) {
                info = new OnlineWallpaperInfo();
                info.setAvatar(c.getString(c.getColumnIndex("avatar")));
                info.setDownloadfile(MagicDbHelper.getDownloadFiles(c));
                info.setImageurl(c.getString(c.getColumnIndex("imageurl")));
                info.setIspraise(c.getString(c.getColumnIndex("ispraise")));
                info.setName(c.getString(c.getColumnIndex("name")));
                info.setPraise_num(c.getInt(c.getColumnIndex("praise_num")));
                info.setShareid(c.getString(c.getColumnIndex("shareid")));
                info.setLocal_path(c.getString(c.getColumnIndex("localpath")));
            }
            c.close();
            dbHelper.closeDatabase();
        }
        return info;
    }

    public OnlineWallpaperInfo findByShareid(String shareId) {
        return findByShareId(shareId);
    }

    public OnlineWallpaperInfo queryByShareId(String shareId) {
        return findByShareId(shareId);
    }

    /** Deletes the row of this local path and returns how many rows went. */
    public int deleteByPath(String localPath) {
        synchronized (dbHelper) {
            int rows = dbHelper.getDatabase().delete(MagicDbHelper.TABLE_ONLINE_WP, "localpath=?",
                    new String[]{String.valueOf(localPath)});
            dbHelper.closeDatabase();
            return rows;
        }
    }

    public int deleteByLocalPath(String localPath) {
        return deleteByPath(localPath);
    }
}
