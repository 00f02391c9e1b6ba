/*
 * Collects pictures and videos for the pickers from three sources: the media store, the app's
 * album folder and the local_video table of MagicDbHelper. Each source keeps only entries whose
 * file still exists on disk, and the media-store and database queries order results newest first.
 * Media-store failures are logged and yield whatever was gathered, while a missing folder gives an
 * empty album. loadVideoItem reads one file's metadata directly for callers that already hold a
 * path.
 */
package com.prirara.finger.gp.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.PhotoAlbum;
import com.prirara.finger.gp.bean.PhotoItem;
import com.prirara.finger.gp.bean.VideoItem;
import com.prirara.finger.gp.data.MagicDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the pictures and videos that the pickers offer: device albums from the media store, the
 * app's saved pictures, and the videos that the video sync stored in local_video.
 */
public final class AlbumLoader {

    private AlbumLoader() {
    }

    /** One type 1 album per device picture folder, newest pictures first; none when unreadable. */
    public static List<PhotoAlbum> loadDeviceAlbums(Context context) {
        // Insertion-ordered, so with rows sorted newest first each album sits where its newest
        // picture falls, and its pictures stay newest first.
        Map<String, PhotoAlbum> albums = new LinkedHashMap<String, PhotoAlbum>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                String bucket = c.getString(1);
                // Rows with no path, or whose file is gone, are skipped.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                // Pictures are grouped by folder display name, so two folders with the same name
                // share one album.
                PhotoAlbum album = albums.get(bucket);
                if (album == null) {
                    album = new PhotoAlbum();
                    album.setName(bucket);
                    album.setType(1);
                    albums.put(bucket, album);
                }
                album.getBitList().add(new PhotoItem(path));
            }
        } catch (Exception e) {
            LogUtils.e("loadDeviceAlbums: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Counts are set after grouping, as strings, from the final list sizes.
        List<PhotoAlbum> list = new ArrayList<PhotoAlbum>(albums.values());
        for (PhotoAlbum album : list) {
            album.setCount(String.valueOf(album.getBitList().size()));
        }
        return list;
    }

    /** The pictures saved in the app's album folder; never null, empty when there are none. */
    public static PhotoAlbum loadSavedAlbum(Context context) {
        PhotoAlbum album = new PhotoAlbum();
        album.setName(context.getString(R.string.album_saved));
        // listFiles gives null when the folder is missing or unreadable, which leaves the album
        // empty with count 0; subfolders are skipped.
        File[] files = new File(EditorResourceManager.ALBUM_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    album.getBitList().add(new PhotoItem(file.getAbsolutePath()));
                }
            }
        }
        album.setCount(String.valueOf(album.getBitList().size()));
        return album;
    }

    /**
     * Device videos from the media store with a size from minSize to maxSize bytes and a length
     * from minSeconds to maxSeconds.
     */
    public static List<VideoItem> queryLocalVideos(Context context, long minSize, long maxSize,
            int minSeconds, int maxSeconds) {
        List<VideoItem> videos = new ArrayList<VideoItem>();
        Cursor c = null;
        try {
            // Bounds are inclusive; DURATION is in milliseconds, so the seconds are multiplied by
            // 1000, e.g. 3 to 60 seconds becomes 3000 to 60000.
            c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.TITLE,
                            MediaStore.Video.Media.DATE_MODIFIED},
                    MediaStore.Video.Media.SIZE + ">=? AND " + MediaStore.Video.Media.SIZE + "<=? AND "
                            + MediaStore.Video.Media.DURATION + ">=? AND "
                            + MediaStore.Video.Media.DURATION + "<=?",
                    new String[]{String.valueOf(minSize), String.valueOf(maxSize),
                            String.valueOf(minSeconds * 1000L), String.valueOf(maxSeconds * 1000L)},
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                // Keeps only full paths of files that still exist; media-store videos carry no
                // stored thumbnail, so that field is empty.
                if (path != null && path.contains("/") && new File(path).exists()) {
                    videos.add(new VideoItem(path, c.getLong(1), c.getInt(2), c.getString(3),
                            c.getLong(4), ""));
                }
            }
        } catch (Exception e) {
            LogUtils.e("queryLocalVideos: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return videos;
    }

    /**
     * The videos that the video sync found and stored, at most maxSeconds long and still on disk.
     * The sync already kept its folder depth, so maxDepth needs no check here.
     */
    public static List<VideoItem> scanVideoDir(Context context, int maxDepth, int maxSeconds) {
        List<VideoItem> videos = new ArrayList<VideoItem>();
        MagicDbHelper helper = MagicDbHelper.getInstance(context);
        // Locks the shared helper so that the query and closeDatabase run as one step against
        // other code that synchronizes on it.
        synchronized (helper) {
            // Only the duration limit is queried; e.g. maxSeconds 15 keeps rows with a duration of
            // at most 15000 ms.
            Cursor c = helper.getDatabase().query(MagicDbHelper.TABLE_LOCAL_VIDEO,
                    new String[]{"filepath", "size", "duration", "title", "update_time", "thumbnail"},
                    "duration<=?", new String[]{String.valueOf(maxSeconds * 1000L)}, null, null,
                    "update_time DESC");
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && path.contains("/") && new File(path).exists()) {
                    videos.add(new VideoItem(path, c.getLong(1), c.getInt(2), c.getString(3),
                            c.getLong(4), c.getString(5)));
                }
            }
            c.close();
            // The cursor is closed first, since it reads from the database that closeDatabase
            // ends.
            helper.closeDatabase();
        }
        return videos;
    }

    /** Size, length, title and date of a video file; null when it is no readable video. */
    public static VideoItem loadVideoItem(String path) {
        File file = new File(path);
        // A path without a slash is refused like a missing file.
        if (!file.isFile() || !path.contains("/")) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The duration comes back as text in milliseconds; null here makes the file count as
            // no readable video.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                return null;
            }
            // The file name is used as the title and the last-modified time as the date; a
            // non-numeric duration is caught below and gives null.
            return new VideoItem(path, file.length(), Integer.parseInt(duration), file.getName(),
                    file.lastModified(), "");
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // Released in every case, including the early null return, so the retriever's
                // native resources are freed.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
