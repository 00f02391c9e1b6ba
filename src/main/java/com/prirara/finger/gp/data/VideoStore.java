package com.prirara.finger.gp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.prirara.finger.gp.bean.VideoItem;

/**
 * The videos that the video sync found on the device (table local_video), one row per file;
 * AlbumLoader.scanVideoDir reads them back.
 */
public class VideoStore {

    private static VideoStore instance;
    private final MagicDbHelper dbHelper;

    private VideoStore(Context context) {
        dbHelper = MagicDbHelper.getInstance(context);
    }

    public static synchronized VideoStore getInstance(Context context) {
        if (instance == null) {
            instance = new VideoStore(context);
        }
        return instance;
    }

    /** Stores a video, replacing the row of the same file. */
    public void addVideo(VideoItem video) {
        ContentValues values = new ContentValues();
        values.put("title", video.title);
        values.put("thumbnail", video.thumbnail);
        values.put("size", video.size);
        values.put("duration", video.duration);
        values.put("update_time", video.update_time);
        values.put("localpath", video.localpath);
        values.put("filepath", video.filepath);
        synchronized (dbHelper) {
            dbHelper.getDatabase().insertWithOnConflict(MagicDbHelper.TABLE_LOCAL_VIDEO, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            dbHelper.closeDatabase();
        }
    }
}
