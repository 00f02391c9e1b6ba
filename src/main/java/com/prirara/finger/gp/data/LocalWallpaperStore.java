/*
 * Stores the user's own wallpaper works in the localwallpaper table and tells registered
 * Refreshable listeners after each write. Each database step runs while synchronized on the shared
 * helper and ends with closeDatabase. The listener list is guarded by this store's own monitor, so
 * the two locks are never held together. Writes go through insert, save, delete or the private
 * update, and each then calls notifyListeners on the caller's thread after the helper lock is
 * released.
 */
package com.prirara.finger.gp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.prirara.finger.gp.bean.LocalWallpaperInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own works (table localwallpaper), one row per work folder (local_res_path).
 * Registered listeners are refreshed after every change, on the caller's thread.
 */
public class LocalWallpaperStore {

    private static LocalWallpaperStore instance;
    private final MagicDbHelper dbHelper;
    /**
     * Guarded by this object's monitor; registerListener, unregisterListener and the copy in
     * notifyListeners all lock it.
     */
    private final List<Refreshable> listeners = new ArrayList<Refreshable>();

    private LocalWallpaperStore(Context context) {
        dbHelper = MagicDbHelper.getInstance(context);
    }

    public static synchronized LocalWallpaperStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocalWallpaperStore(context);
        }
        return instance;
    }

    public synchronized void registerListener(Refreshable listener) {
        // Duplicates are checked with equals, so a listener registered twice is still refreshed
        // only once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(Refreshable listener) {
        listeners.remove(listener);
    }

    /** All works, newest first. */
    public ArrayList<LocalWallpaperInfo> getLocalWallpapers() {
        ArrayList<LocalWallpaperInfo> list = new ArrayList<LocalWallpaperInfo>();
        synchronized (dbHelper) {
            Cursor c = dbHelper.getDatabase().query(MagicDbHelper.TABLE_LOCAL_WALLPAPER, null, null,
                    null, null, null, "create_time DESC, id DESC");
            while (c.moveToNext()) {
                LocalWallpaperInfo info = new LocalWallpaperInfo();
                info.setId(c.getLong(c.getColumnIndex("id")));
                info.setUser_tag(c.getString(c.getColumnIndex("user_tag")));
                info.setLocal_res_path(c.getString(c.getColumnIndex("local_res_path")));
                info.setRes_name(c.getString(c.getColumnIndex("res_name")));
                info.setScene_path(c.getString(c.getColumnIndex("scene_paths")));
                info.setOrder_tag(c.getString(c.getColumnIndex("order_tag")));
                info.setCreate_time(c.getLong(c.getColumnIndex("create_time")));
                info.setIsdefault_name(c.getInt(c.getColumnIndex("isdefault_name")));
                info.setSync_type(c.getInt(c.getColumnIndex("sync_type")));
                info.setIsupload(c.getInt(c.getColumnIndex("isupload")));
                info.setType(c.getInt(c.getColumnIndex("type")));
                info.setShareId(c.getString(c.getColumnIndex("share_id")));
                info.setShareUrl(c.getString(c.getColumnIndex("share_url")));
                list.add(info);
            }
            c.close();
            dbHelper.closeDatabase();
        }
        return list;
    }

    /** Adds a work as a new row. */
    public void insert(LocalWallpaperInfo info) {
        synchronized (dbHelper) {
            // Unlike save, this does no lookup by folder first; toValues leaves out id, so the
            // database assigns it.
            dbHelper.getDatabase().insert(MagicDbHelper.TABLE_LOCAL_WALLPAPER, null, toValues(info));
            dbHelper.closeDatabase();
        }
        notifyListeners();
    }

    /** Updates the row of the work's folder, or adds one when there is none. */
    public void save(LocalWallpaperInfo info) {
        synchronized (dbHelper) {
            // The update and the fallback insert run inside one helper lock, so no other writer
            // using this lock can add the same folder between them. A null folder is sent as the
            // text "null" by String.valueOf.
            int rows = dbHelper.getDatabase().update(MagicDbHelper.TABLE_LOCAL_WALLPAPER, toValues(info),
                    "local_res_path=?", new String[]{String.valueOf(info.getLocal_res_path())});
            // rows counts the matched rows; 0 means no work has this folder yet, as on the first
            // save of a new folder, so a row is added.
            if (rows == 0) {
                dbHelper.getDatabase().insert(MagicDbHelper.TABLE_LOCAL_WALLPAPER, null, toValues(info));
            }
            dbHelper.closeDatabase();
        }
        notifyListeners();
    }

    public void updateSyncType(int syncType, String localPath) {
        ContentValues values = new ContentValues();
        values.put("sync_type", syncType);
        update(values, localPath);
    }

    /** Records the share that a work was uploaded as. */
    public void updateShareInfo(String shareUrl, String shareId, String localPath) {
        ContentValues values = new ContentValues();
        values.put("share_url", shareUrl);
        values.put("share_id", shareId);
        update(values, localPath);
    }

    /** Removes the work of this folder. */
    public void delete(String localPath) {
        synchronized (dbHelper) {
            dbHelper.getDatabase().delete(MagicDbHelper.TABLE_LOCAL_WALLPAPER, "local_res_path=?",
                    new String[]{String.valueOf(localPath)});
            dbHelper.closeDatabase();
        }
        notifyListeners();
    }

    /**
     * Writes only the columns in values to every row of this folder, and the other fields keep
     * their stored values, unlike save, which rewrites every column from toValues.
     */
    private void update(ContentValues values, String localPath) {
        synchronized (dbHelper) {
            dbHelper.getDatabase().update(MagicDbHelper.TABLE_LOCAL_WALLPAPER, values, "local_res_path=?",
                    new String[]{String.valueOf(localPath)});
            dbHelper.closeDatabase();
        }
        notifyListeners();
    }

    private void notifyListeners() {
        List<Refreshable> copy;
        synchronized (this) {
            // The list is copied under the lock so that refresh runs without holding it; a
            // listener that registers or unregisters during refresh changes the list, not the copy
            // being walked.
            copy = new ArrayList<Refreshable>(listeners);
        }
        for (Refreshable listener : copy) {
            listener.refresh();
        }
    }

    /**
     * Maps every stored column except id; getLocalWallpapers reads the same names back, including
     * scene_paths for the scene path.
     */
    private static ContentValues toValues(LocalWallpaperInfo info) {
        ContentValues values = new ContentValues();
        values.put("user_tag", info.getUser_tag());
        values.put("local_res_path", info.getLocal_res_path());
        values.put("res_name", info.getRes_name());
        values.put("scene_paths", info.getScene_path());
        values.put("order_tag", info.getOrder_tag());
        values.put("create_time", info.getCreate_time());
        values.put("isdefault_name", info.getIsdefault_name());
        values.put("sync_type", info.getSync_type());
        values.put("isupload", info.getIsupload());
        values.put("type", info.getType());
        values.put("share_id", info.getShareId());
        values.put("share_url", info.getShareUrl());
        return values;
    }
}
