package com.prirara.finger.gp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirara.finger.gp.bean.MomentCommentInfo;

import java.util.ArrayList;

/**
 * Comments and praise on the user's moments kept on the device (table comment_info), one row per
 * comment id. What the home page's poll saves counts as new until the comment list is closed.
 */
public class MomentCommentDao {

    private static MomentCommentDao instance;
    private final MagicDbHelper dbHelper;
    private int newCount;

    private MomentCommentDao(Context context) {
        dbHelper = MagicDbHelper.getInstance(context);
    }

    public static synchronized MomentCommentDao getInstance(Context context) {
        if (instance == null) {
            instance = new MomentCommentDao(context);
        }
        return instance;
    }

    /** Stores a comment not seen before and counts it as new; a known comment id is left alone. */
    public synchronized void saveItem(MomentCommentInfo info) {
        ContentValues values = new ContentValues();
        values.put("post_uid", info.getPostUid());
        values.put("post_avatar", info.getPostAvatar());
        values.put("post_nick", info.getPostNick());
        values.put("receive_uid", info.getReceiveUid());
        values.put("receive_avatar", info.getReceiveAvatar());
        values.put("receive_nick", info.getReceiveNick());
        values.put("commentid", info.getCommentid());
        values.put("time", info.getTime());
        values.put("data", info.getContent());
        values.put("momentsid", info.getMomentsid());
        values.put("imageurl", info.getImageurl());
        synchronized (dbHelper) {
            long id = dbHelper.getDatabase().insertWithOnConflict(MagicDbHelper.TABLE_COMMENT_INFO, null,
                    values, SQLiteDatabase.CONFLICT_IGNORE);
            dbHelper.closeDatabase();
            if (id != -1) {
                newCount++;
            }
        }
    }

    /** How many comments saveItem added since the list was last closed. */
    public synchronized int getNewCount() {
        return newCount;
    }

    /** Called when the comment list closes: what it showed is no longer new. */
    public synchronized void close() {
        newCount = 0;
        dbHelper.closeDatabase();
    }

    /** All stored comments, newest comment id first. */
    public ArrayList<MomentCommentInfo> queryAll() {
        ArrayList<MomentCommentInfo> list = new ArrayList<MomentCommentInfo>();
        synchronized (dbHelper) {
            Cursor c = dbHelper.getDatabase().query(MagicDbHelper.TABLE_COMMENT_INFO, null, null, null, null,
                    null, "commentid DESC");
            while (c.moveToNext()) {
                MomentCommentInfo info = new MomentCommentInfo();
                info.setPostUid(c.getString(c.getColumnIndex("post_uid")));
                info.setPostAvatar(c.getString(c.getColumnIndex("post_avatar")));
                info.setPostNick(c.getString(c.getColumnIndex("post_nick")));
                info.setReceiveUid(c.getString(c.getColumnIndex("receive_uid")));
                info.setReceiveAvatar(c.getString(c.getColumnIndex("receive_avatar")));
                info.setReceiveNick(c.getString(c.getColumnIndex("receive_nick")));
                info.setCommentid(c.getInt(c.getColumnIndex("commentid")));
                info.setTime(c.getString(c.getColumnIndex("time")));
                info.setContent(c.getString(c.getColumnIndex("data")));
                info.setMomentsid(c.getString(c.getColumnIndex("momentsid")));
                info.setImageurl(c.getString(c.getColumnIndex("imageurl")));
                list.add(info);
            }
            c.close();
            dbHelper.closeDatabase();
        }
        return list;
    }
}
