/*
 * A shared-instance store that saves one photo per call as a whole row and reads it back by photo
 * id. It takes the helper's lock for each statement and closes the database afterwards. save and
 * findById share the COLUMNS list, so the same nine text columns are written and read by position.
 */
package com.prirara.finger.gp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirara.finger.gp.bean.FlickrPhoto;

/**
 * The Flickr-style photos downloaded to this device (table flickr_image), one row per photo id
 * with the path of the local copy.
 */
public class FlickrDao {

    /**
     * Its order must match the values array in save and the cursor indexes 0 to 8 in findById; a
     * column added or moved in one place but not the others puts values into the wrong fields.
     */
    private static final String[] COLUMNS = {"owner", "secret", "server", "farm", "title", "thumbnail_url",
            "image_url", "local_image_uri", "album"};
    private static FlickrDao instance;
    private final MagicDbHelper dbHelper;

    private FlickrDao(Context context) {
        dbHelper = MagicDbHelper.getInstance(context);
    }

    public static synchronized FlickrDao getInstance(Context context) {
        if (instance == null) {
            instance = new FlickrDao(context);
        }
        return instance;
    }

    /** Stores a downloaded photo, replacing the row of the same id. */
    public void save(FlickrPhoto photo) {
        String[] values = {photo.owner, photo.secret, photo.server, photo.farm, photo.title, photo.thumbnailUrl,
                photo.imageUrl, photo.local_image_uri, photo.album};
        ContentValues row = new ContentValues();
        row.put("image_id", photo.id);
        for (int i = 0; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], values[i]);
        }
        // The three visibility flags are saved, but findById does not read them back.
        row.put("ispublic", photo.isPublic);
        row.put("isfriend", photo.isFriend);
        row.put("isfamily", photo.isFamily);
        synchronized (dbHelper) {
            dbHelper.getDatabase().insertWithOnConflict(MagicDbHelper.TABLE_FLICKR_IMAGE, null, row,
                    SQLiteDatabase.CONFLICT_REPLACE);
            dbHelper.closeDatabase();
        }
    }

    /** The stored photo of this id, or null. */
    public FlickrPhoto findById(String id) {
        FlickrPhoto photo = null;
        synchronized (dbHelper) {
            Cursor c = dbHelper.getDatabase().query(MagicDbHelper.TABLE_FLICKR_IMAGE, COLUMNS, "image_id=?",
                    new String[]{String.valueOf(id)}, null, null, null);
            if (c.moveToFirst()) {
                photo = new FlickrPhoto();
                // The id comes from the argument because image_id is not among the selected
                // columns.
                photo.id = id;
                photo.owner = c.getString(0);
                photo.secret = c.getString(1);
                photo.server = c.getString(2);
                photo.farm = c.getString(3);
                photo.title = c.getString(4);
                photo.thumbnailUrl = c.getString(5);
                photo.imageUrl = c.getString(6);
                photo.local_image_uri = c.getString(7);
                photo.album = c.getString(8);
            }
            c.close();
            dbHelper.closeDatabase();
        }
        return photo;
    }

    public void deleteById(String id) {
        synchronized (dbHelper) {
            // Deleting an id that has no row changes nothing and raises no error.
            dbHelper.getDatabase().delete(MagicDbHelper.TABLE_FLICKR_IMAGE, "image_id=?",
                    new String[]{String.valueOf(id)});
            dbHelper.closeDatabase();
        }
    }
}
