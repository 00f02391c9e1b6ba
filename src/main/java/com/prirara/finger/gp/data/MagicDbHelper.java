/*
 * Owns the SQLite file MagicFinger.db at schema version 14 through one SQLiteOpenHelper instance
 * shared by callers such as EffectItemDao. onCreate creates each table with CREATE TABLE IF NOT
 * EXISTS. onUpgrade drops eight tables on every upgrade, adds columns to shop_res and
 * localwallpaper depending on the old version, then calls onCreate to rebuild whatever is missing.
 * Callers wrap each operation in getDatabase and closeDatabase. putDownloadFiles and
 * getDownloadFiles convert a file list to and from the res1 to res4 columns.
 */
package com.prirara.finger.gp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirara.finger.gp.bean.PhotoAlbum;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public final class MagicDbHelper extends SQLiteOpenHelper {
    /**
     * Kept so that onUpgrade can read and save the photo album through UserPrefs.
     */
    private Context context;
    //数据库名字
    private static final String DB_NAME = "MagicFinger.db";
    public static final String TABLE_EFFECT_ITEM = "effect_item";
    public static final String TABLE_ONLINE_BG = "online_bg";
    public static final String TABLE_FLICKR_IMAGE = "flickr_image";
    public static final String TABLE_SHOP_RES = "shop_res";
    public static final String TABLE_ONLINE_WP = "online_wp";
    public static final String TABLE_LOCAL_WALLPAPER = "localwallpaper";
    public static final String TABLE_LOCKER_STYLE = "locker_style";
    public static final String TABLE_NEW_NOTIFICATION = "new_notification";
    public static final String TABLE_WHO_SETTING = "who_setting";
    public static final String TABLE_WHO_FAVORITE = "who_favorite";
    public static final String TABLE_LOCAL_VIDEO = "local_video";
    public static final String TABLE_COMMENT_INFO = "comment_info";
    public static final String TABLE_SHOP_RES_DETIAL = "shop_res_detial";
    public static final String TABLE_XF_AD = "xf_ad";

    // 数据库版本号
    private static final int DB_VERSION = 14;
    /**
     * Holds the handle most recently returned by getDatabase. closeDatabase closes only this one.
     */
    private SQLiteDatabase database;
    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a
     * half-built helper.
     */
    private static volatile MagicDbHelper instance;

    private MagicDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * The first call's Context is stored in the instance and used later by onUpgrade. Later calls
     * ignore their argument.
     */
    public static MagicDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (MagicDbHelper.class) {
                if (instance == null) {
                    instance = new MagicDbHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Calls getWritableDatabase on the singleton, which opens the file when needed. On the first
     * open, or after DB_VERSION changes, that also runs onCreate or onUpgrade. While the database
     * is open, the same object comes back on each call.
     */
    public synchronized SQLiteDatabase getDatabase() {
        database = instance.getWritableDatabase();
        return database;
    }

    /**
     * Because getWritableDatabase returns one shared open object, closing it here closes it for
     * every caller currently holding it. The next getDatabase reopens it.
     */
    public synchronized void closeDatabase() {
        if (null != database) {
            database.close();
        }
    }

    /** The res1 to res4 columns of online_wp and new_notification: the first four download files. */
    private static final String[] RES = {"res1", "res2", "res3", "res4"};

    /**
     * Writes slots res1 to res4 from the list and puts null in slots past its end. For example,
     * ["a","b"] gives res1=a, res2=b and nulls in res3 and res4. A null list clears all four, and
     * entries after the fourth are dropped.
     */
    static void putDownloadFiles(ContentValues values, List<String> files) {
        for (int i = 0; i < RES.length; i++) {
            values.put(RES[i], files != null && i < files.size() ? files.get(i) : null);
        }
    }

    /**
     * Reads the four slots in order and skips nulls, so gaps close up: res1=a, res2=null, res3=c
     * gives [a, c]. The cursor must include all four res columns.
     */
    static ArrayList<String> getDownloadFiles(Cursor c) {
        ArrayList<String> files = new ArrayList<String>();
        for (String res : RES) {
            String file = c.getString(c.getColumnIndex(res));
            if (file != null) {
                files.add(file);
            }
        }
        return files;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE effect_id is what makes EffectItemDao's "insert or ignore" skip duplicates
        // and lets updateLocalPath touch at most one row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_EFFECT_ITEM + " ("
                + "id integer primary key autoincrement,"
                + "effect_id" + " text not null UNIQUE,"
                + "effect_name" + " text,"
                + "effect_image_url" + " text,"
                + "effect_asset_url" + " text,"
                + "local_path" + " text,"
                + "category_id" + " text,"
                + "order_tag"
                + " integer" + ")");


        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SHOP_RES_DETIAL + " ("
                + "id integer primary key autoincrement,"
                + "effect_id" + " text not null UNIQUE,"
                + "package_name" + " text,"
                + "group_name" + " text,"
                + "effect_name" + " text,"
                + "effect_image_url" + " text,"
                + "effect_asset_url" + " text,"
                + "local_path" + " text,"
                + "scene_path" + " text,"
                + "category_id" + " text,"
                + "order_tag" + " integer,"
                + "from_apk" + " integer,"
                + "version" + " text"
                + ");");

        //下载的各种资源
        db.execSQL("CREATE TABLE IF NOT EXISTS txfiledown ("
                + "id integer primary key autoincrement,"
                + "netid" + " text not null UNIQUE,"
                + "downstatus" + " text,"
                + "effect_name" + " text,"
                + "effect_image_url" + " text,"
                + "effect_asset_url" + " text,"
                + "type text"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS uploadedWallper ("
                + "id integer primary key autoincrement,"
                + "remoteid text not null UNIQUE,"
                + "remote_image_url text,"
                + "remote_resource_url text,"
                + "name text,"
                + "path text"
                + ")");

        //云端背景图片
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ONLINE_BG + " ("
                + "id integer primary key autoincrement,"
                + "image_id" + " text not null UNIQUE,"
                + "icon_image_url text,"
                + "standard_image_url text,"
                + "local_stand_image text,"
                + "album text," +
                "resmd5 text" + ")");

        //Flickr图片表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FLICKR_IMAGE + " ("
                + "id integer primary key autoincrement,"
                + "image_id" + " text not null UNIQUE,"
                + "owner text," + "secret text,"
                + "server text,"
                + "farm text,"
                + "title text,"
                + "ispublic integer,"
                + "isfriend integer,"
                + "isfamily integer,"
                + "thumbnail_url text,"
                + "image_url text,"
                + "local_image_uri text,"
                + "album text" + ")");
        //shop商店下载资源表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SHOP_RES + " ("
                + "id integer primary key autoincrement,"
                + "res_id text not null UNIQUE,"
                + "zwname text,"
                + "ywname text,"
                + "apkname text,"
                + "apkurl text,"
                + "bigicon text,"
                + "smallicon text,"
                + "zwapkdesc text,"
                + "ywapkdesc text,"
                + "category integer,"
                + "downloaded integer,"
                + "isnew integer," +
                "type integer,"
                + "weight integer" + ")");
        //本地壁纸表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOCAL_WALLPAPER + " ("
                + "id integer primary key autoincrement,"
                + "user_tag" + " text,"
                + "local_res_path" + " text,"
                + "res_name" + " text,"
                + "scene_paths" + " text,"
                + "order_tag" + " text,"
                + "create_time" + " integer,"
                + "isdefault_name" + " integer,"
                + "sync_type" + " integer,"
                + "isupload" + " integer," +
                "type" + " integer," +
                "share_id" + " text," +
                "share_url" + " text" +
                ")");
        //在线壁纸列表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ONLINE_WP + " ("
                + "id integer primary key autoincrement,"
                + "avatar" + " text,"
                + "res1" + " text," +
                "res2" + " text," +
                "res3" + " text," +
                "res4" + " text," +
                "imageurl" + " text," +
                "ispraise" + " text," +
                "name" + " text," +
                "praise_num" + " integer," +
                "shareid" + " text," +
                "localpath" + " text not null UNIQUE" +
                ")");

        //锁屏样式列表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOCKER_STYLE + " ("
                + "id integer primary key autoincrement,"
                + "style_id" + " integer UNIQUE," +
                "version" + " integer," +
                "thumbnail" + " text," +
                "link" + " text," +
                "md5" + " text," +
                "desc" + " text," +
                "downloaded" + " integer default 0," +
                "localpath" + " text UNIQUE" +
                ")");

        // Like online_wp, this table carries res1 to res4 for putDownloadFiles and
        // getDownloadFiles. msg_id is UNIQUE but may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NEW_NOTIFICATION + " ("
                + "id integer primary key autoincrement,"
                + "msg_id integer UNIQUE," +
                "uid text," +
                "res1 text," +
                "res2 text," +
                "res3 text," +
                "res4 text," +
                "avatar text," +
                "nick text," +
                "sign text," +
                "shareid text," +
                "thumbnail text," +
                "msg_content text" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_INFO + " ("
                + "id integer primary key autoincrement,"
                + "post_uid text," +
                "post_avatar text," +
                "post_nick text," +
                "receive_uid text," +
                "receive_avatar text," +
                "receive_nick text," +
                "commentid integer UNIQUE," +
                "time text," +
                "data text," +
                "momentsid text," +
                "imageurl text" +
                ")");

        // who_setting and who_favorite each hold only a UNIQUE msg_id, so each table can record a
        // given message id at most once.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WHO_SETTING + " ("
                + "id integer primary key autoincrement,"
                + "msg_id integer UNIQUE" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WHO_FAVORITE + " ("
                + "id integer primary key autoincrement,"
                + "msg_id integer UNIQUE" +
                ")");

        // local_video and xf_ad are among the tables onUpgrade drops, so after any upgrade these
        // calls rebuild them empty.
        createLocalVideoTable(db);
        createXfAdTable(db);
    }

    //本地视频表
    private void createLocalVideoTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOCAL_VIDEO + " ("
                + "id integer primary key autoincrement,"
                + "title text," +
                "thumbnail text," +
                "size integer default 0," +
                "duration integer default 0," +
                "update_time integer," +
                "localpath text," +
                "filepath text UNIQUE" +
                ")");
    }

    /**
     * ad_id is UNIQUE, so each ad id can be stored at most once.
     */
    private void createXfAdTable(SQLiteDatabase db) {
        //广告
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_XF_AD + " ("
                + "id integer primary key autoincrement,"
                + "ad_id text UNIQUE," +
                "ad_pn text," +
                "ad_name text," +
                "ad_token text," +
                "ad_snum text" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS txfiledown");
        db.execSQL("DROP TABLE IF EXISTS uploadedWallper");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ONLINE_BG);
        // Databases older than version 3 also empty the photo album's bit list saved in UserPrefs.
        // It is saved back only when the list was non-empty.
        if (oldVersion < 3) {
            PhotoAlbum basePhotoAlbum = UserPrefs.getPhotoAlbum(context);
            if (basePhotoAlbum != null) {
                if (basePhotoAlbum.getBitList() != null && basePhotoAlbum.getBitList().size() > 0) {
                    basePhotoAlbum.getBitList().clear();
                    UserPrefs.savePhotoAlbum(context, basePhotoAlbum);
                }
            }
        }
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLICKR_IMAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCKER_STYLE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCAL_VIDEO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_XF_AD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENT_INFO);

        // Column additions must come before onCreate, whose CREATE IF NOT EXISTS leaves existing
        // tables as they are. For example, from 2 to 8, shop_res gains type (default 1) and
        // localwallpaper gains sync_type, share_id and type. From 9 or 10, shop_res and localwallpaper
        // each gain type. From 12 or 13, nothing is added.
        if (oldVersion < 12) {
            // Each ALTER must run only for old versions that lack the column, because SQLite
            // rejects adding a column that already exists and the whole upgrade would then fail.
            db.execSQL("ALTER TABLE shop_res ADD type integer default 1");
        }
        // Versions 2 to 8 get these columns, and existing rows get sync_type 5.
        if (oldVersion > 1 && oldVersion <= 8) {
            db.execSQL("ALTER TABLE localwallpaper ADD sync_type integer default 5");
            db.execSQL("ALTER TABLE localwallpaper ADD share_id text");
        }
        if (oldVersion > 1 && oldVersion < 11) {
            db.execSQL("ALTER TABLE localwallpaper ADD type integer default 0");
        }
        // Version 1 skips both localwallpaper ALTER blocks and loses the table and its rows
        // instead. onCreate then rebuilds it with the full current column set.
        if (oldVersion == 1) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCAL_WALLPAPER);
        }


        // Recreates the dropped tables and creates any table that an older schema never had, using
        // the current definitions.
        onCreate(db);
    }
}
