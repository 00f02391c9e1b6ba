package com.prirara.finger.gp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirara.finger.gp.bean.NotificationInfo;

import java.util.ArrayList;

/**
 * Notifications kept on the device (table new_notification), one row per notification id.
 * Notifications that the home page's poll saves count as new until the notification list is
 * closed.
 */
public class NotificationDao {

    private static NotificationDao instance;
    private final MagicDbHelper dbHelper;
    private int newCount;

    private NotificationDao(Context context) {
        dbHelper = MagicDbHelper.getInstance(context);
    }

    public static synchronized NotificationDao getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationDao(context);
        }
        return instance;
    }

    /** Stores a notification, replacing one with the same id. */
    public void insert(NotificationInfo info) {
        write(info, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores a notification not seen before and counts it as new; a known id is left alone. */
    public synchronized void saveItem(NotificationInfo info) {
        if (write(info, SQLiteDatabase.CONFLICT_IGNORE)) {
            newCount++;
        }
    }

    /** How many notifications saveItem added since the list was last closed. */
    public synchronized int getNewCount() {
        return newCount;
    }

    /** Called when the notification list closes: what it showed is no longer new. */
    public synchronized void close() {
        newCount = 0;
        dbHelper.closeDatabase();
    }

    /** All notifications, newest id first. */
    public ArrayList<NotificationInfo> queryAll() {
        return query(null, null);
    }

    /** A notification about this share, or null. */
    public NotificationInfo query(String shareId) {
        ArrayList<NotificationInfo> list = query("shareid=?", new String[]{String.valueOf(shareId)});
        return list.isEmpty() ? null : list.get(0);
    }

    public int delete(String shareId) {
        synchronized (dbHelper) {
            int rows = dbHelper.getDatabase().delete(MagicDbHelper.TABLE_NEW_NOTIFICATION, "shareid=?",
                    new String[]{String.valueOf(shareId)});
            dbHelper.closeDatabase();
            return rows;
        }
    }

    private boolean write(NotificationInfo info, int conflict) {
        ContentValues values = new ContentValues();
        values.put("msg_id", info.getId());
        values.put("uid", info.getUid());
        MagicDbHelper.putDownloadFiles(values, info.getDownloadfile());
        values.put("avatar", info.getAvatar());
        values.put("nick", info.getNick());
        values.put("sign", info.getSign());
        values.put("shareid", info.getShareid());
        values.put("thumbnail", info.getThumbnail());
        values.put("msg_content", info.getMsg());
        synchronized (dbHelper) {
            long id = dbHelper.getDatabase().insertWithOnConflict(MagicDbHelper.TABLE_NEW_NOTIFICATION,
                    null, values, conflict);
            dbHelper.closeDatabase();
            return id != -1;
        }
    }

    private ArrayList<NotificationInfo> query(String where, String[] args) {
        ArrayList<NotificationInfo> list = new ArrayList<NotificationInfo>();
        synchronized (dbHelper) {
            Cursor c = dbHelper.getDatabase().query(MagicDbHelper.TABLE_NEW_NOTIFICATION, null, where,
                    args, null, null, "msg_id DESC");
            while (c.moveToNext()) {
                NotificationInfo info = new NotificationInfo();
                info.setId(c.getInt(c.getColumnIndex("msg_id")));
                info.setUid(c.getString(c.getColumnIndex("uid")));
                info.setDownloadfile(MagicDbHelper.getDownloadFiles(c));
                info.setAvatar(c.getString(c.getColumnIndex("avatar")));
                info.setNick(c.getString(c.getColumnIndex("nick")));
                info.setSign(c.getString(c.getColumnIndex("sign")));
                info.setShareid(c.getString(c.getColumnIndex("shareid")));
                info.setThumbnail(c.getString(c.getColumnIndex("thumbnail")));
                info.setMsg(c.getString(c.getColumnIndex("msg_content")));
                list.add(info);
            }
            c.close();
            dbHelper.closeDatabase();
        }
        return list;
    }
}
