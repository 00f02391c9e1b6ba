/*
 * Lays out the app's working tree on external storage as static path constants, unpacks bundled
 * resources into it, and records each effect directory found there in the effect stores. Every
 * path is fixed once in the static block from the storage root, so the values cannot change after
 * the class loads. createFolders checks the four effect directories; if any is missing, it unzips
 * resources through FileUtils and then walks each directory with importEffectsFromDir. That walk
 * reads each child's app.xml through XmlParser into an EffectResItem and inserts it through
 * EffectDataManager; importPackageEffects does the same for packaged groups into EffectInfoDao.
 * loadAssetsEffect and loadAppXmlEffect each build one item from a single directory without
 * storing it, and a lazily created singleton carries two boolean flags.
 */
package com.prirara.finger.gp.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.prirara.finger.gp.bean.EffectResItem;
import com.prirara.finger.gp.data.EffectDataManager;
import com.prirara.finger.gp.data.EffectInfoDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Apart from the two flags on the singleton, everything here is static; the private constructor
 * leaves getInstance as the only way to get an instance.
 */
public final class EditorResourceManager {

    public final static boolean ALPHA_FLAG = false;

    /**
     * These codes restart at 0 many times, so one int appears under several names; ENUM_CODE_01,
     * ENUM_CODE_06 and ENUM_CODE_11 are all 0. A value compared on its own cannot tell those names
     * apart.
     */
    public final static int ENUM_CODE_01 = 0;

    public final static int ENUM_CODE_02 = 1;

    public final static int ENUM_CODE_03 = 2;

    public final static int ENUM_CODE_04 = 4;

    public final static int ENUM_CODE_05 = 5;

    public final static int ENUM_CODE_06 = 0;

    public final static int ENUM_CODE_07 = 1;

    public final static int ENUM_CODE_08 = 2;

    public final static int ENUM_CODE_09 = 3;

    public final static int ENUM_CODE_10 = 4;

    public final static int ENUM_CODE_11 = 0;

    public final static int ENUM_CODE_12 = 1;

    public final static int ENUM_CODE_13 = 2;

    public final static int ENUM_CODE_14 = 0;

    public final static int ENUM_CODE_15 = 1;

    public final static int ENUM_CODE_16 = 0;

    public final static int ENUM_CODE_17 = 1;

    public final static int ENUM_CODE_18 = 0;

    public final static int ENUM_CODE_19 = 1;

    public final static int ENUM_CODE_20 = 0;

    public final static int ENUM_CODE_21 = 1;

    public final static int ENUM_CODE_22 = 2;

    public final static int ENUM_CODE_23 = 3;

    public final static int ENUM_CODE_24 = 1;

    public final static int ENUM_CODE_25 = 2;

    public final static int ENUM_CODE_26 = 0;

    public final static int ENUM_CODE_27 = 0;

    public final static int ENUM_CODE_28 = 1;

    public final static int ENUM_CODE_29 = 2;

    public final static int ENUM_CODE_30 = 3;

    public final static int ENUM_CODE_31 = 4;

    public final static int ENUM_CODE_32 = 10;

    public final static int ENUM_CODE_33 = 100;

    public final static int ENUM_CODE_34 = 998;

    public final static int ENUM_CODE_35 = 999;

    public final static int ENUM_CODE_36 = 1000;

    public final static int ENUM_CODE_37 = 1002;

    public final static int ENUM_CODE_38 = 1003;

    public final static int ENUM_CODE_39 = 1004;

    public final static int ENUM_CODE_40 = 1005;

    public final static int ENUM_CODE_41 = 1;

    public final static int ENUM_CODE_42 = 2;

    public final static int ENUM_CODE_43 = 10;

    public final static int ENUM_CODE_44 = 11;

    public final static int ENUM_CODE_45 = 1;

    public final static int ENUM_CODE_46 = 2;

    public final static int ENUM_CODE_47 = 3;

    public final static int ENUM_CODE_48 = 4;

    public final static int ENUM_CODE_49 = 5;

    public final static int ENUM_CODE_50 = 7;

    public final static int ENUM_CODE_51 = 8;

    public final static int ENUM_CODE_52 = 1;

    public final static int ENUM_CODE_53 = 0;

    public final static int ENUM_CODE_54 = 1;

    public final static int ENUM_CODE_55 = 0;

    public final static int ENUM_CODE_56 = 1;

    public final static int ENUM_CODE_57 = 3;

    public final static int ENUM_CODE_58 = 0;

    public final static int ENUM_CODE_59 = 1;

    public final static int ENUM_CODE_60 = 0;

    public final static int ENUM_CODE_61 = 1;

    public final static int ENUM_CODE_62 = 0;

    public final static int ENUM_CODE_63 = 1;

    public final static int ENUM_CODE_64 = 3;

    public final static int ENUM_CODE_65 = 1;

    public final static int ENUM_CODE_66 = 2;

    public final static int ENUM_CODE_67 = 6;

    public final static int ENUM_CODE_68 = 4;

    public final static int ENUM_CODE_69 = 16;

    public final static int ENUM_CODE_70 = -4;

    public final static int ENUM_CODE_71 = -3;

    public final static int ENUM_CODE_72 = -2;

    public final static int ENUM_CODE_73 = -1;

    public final static int ENUM_CODE_74 = 1;

    public final static int ENUM_CODE_75 = 2;

    public final static int ENUM_CODE_76 = 3;

    public final static int ENUM_CODE_77 = 4;

    /**
     * Unlike the codes above, this and ENUM_CODE_79 are not final, so any code can reassign them
     * at run time and every later reader sees the new value.
     */
    public static int ENUM_CODE_78 = 7;

    public static int ENUM_CODE_79 = 6;

    /**
     * Starts null, and nothing in this class assigns it, so readers must handle null.
     */
    public static Drawable cachedDrawable = null;

    /**
     * Read as <effect dir>/assets.json by loadAssetsEffect.
     */
    public final static String ASSETS_JSON_FILE = "assets.json";

    /**
     * Per-effect descriptor read by loadAppXmlEffect and both import loops; its resource_id,
     * resource_type and resource_version keys fill the item.
     */
    public final static String APP_XML_FILE = "app.xml";

    public final static String PACKAGE_XML_FILE = "package.xml";

    public final static String WHOLE_SOURCE_ZIP_FILE = "wholesource.zip";

    public final static String THUMBNAIL_DIR = "thumbnil";

    /**
     * These blank finals must be assigned exactly once, in the static block below, before any of
     * them can be read.
     */
    public final static String EXTERNAL_STORAGE_PATH;

    public static final String ROOT_DIR;

    public static final String WHOLESOURCE_DIR;

    public static final String BASE_SCENE_DIR;

    public static final String TRANS_BACKGROUND_DIR;

    public static final String TRANS_CURL_DIR;

    public static final String CONFIG_DIR;

    public static final String DAZI_DIR;

    public static final String TMP_BG_DIR;

    public static final String DOWNLOAD_DIR;

    public static final String USER_ICON_DIR;

    public static final String UPLOAD_DIR;

    public static final String SHARED_DATA_DIR;

    public static final String SCENE_XML_AES_FILE = "scene.xml.aes";

    public static final String SCENE_XML_FILE = "scene.xml";

    public static final String SHARED_DIR_NAME = "shared";

    public static final String ALBUM_DIR;

    public static final String IMAGE_CONFIG_LUA_FILE;

    public static final String IMAGE_CONFIG_JS_FILE;

    // config文件
    public final static String CONFIG_FILE_NAME = "config.cfg";

    public final static String PIC_CHOOSE_CONFIG_NAME = "picChooseConfig";

    public final static String CAMERA_PIC_KEY = "camera_pic_key";

    public final static String PIC_CHOOSE_KEY = "pic_choose_key";

    // 壁纸相关
    public static final String WALLPAPER_DIR;

    // 在线壁纸
    public static final String ONLINE_WALLPAPER_DIR;

    public static final String ONLINE_SHOP_RES_DIR;

    public static final String XFAD_DIR;

    public static final String WALLPAPER_BG_DIR;

    public static final String SHARE_IMAGE_PATH;

    public static final String CACHE_DIR;

    public static final String PARTICLE_DIR;

    public static final String TOUCH_DIR;

    public static final String STICKER_DIR;

    public static final String TRANSITION_DIR;

    public static final String DEVICE_INFO;

    // 解锁相关
    public static final String LOCKER_DIR;

    public final static String SETTINGS_SHARE_EVENTS = "SettingsShareEvents";
    public final static String SAVE_PAGE_SHARE_EVENTS = "SavePageShareEvents";
    public final static String PREVIEW_PAGE_SHARE_EVENTS = "PreviewPageShareEvents";
    public final static String THUMB_SHARE_EVENTS = "ThumbShareEvents";
    public final static String SHARE_PAGE_SHARE_EVENTS = "SharePageShareEvents";
    public final static String USER_ZONE_SHARE_EVENTS = "UserZoneShareEvents";

    /**
     * Relative path with no leading slash and not built on ROOT_DIR, so it resolves against
     * whatever base its user supplies.
     */
    public static final String LOCK_COVER_STYLE_PATH = "nativeLockCover/" + "styledefault";

    public static final String APP_KEY_NAME = "MAGIC_APPKEY";

    public static final String UMENG_CHANNEL_NAME = "UMENG_CHANNEL";


    static {
        // Evaluated once at class load, so every derived path keeps this root even if
        // getExternalStorageDirectory later returns a different path.
        EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();
        // ROOT_DIR and most directories built on it end in a slash so names can be appended
        // directly. BASE_SCENE_DIR, the TRANS_* dirs, TMP_BG_DIR, USER_ICON_DIR, UPLOAD_DIR,
        // SHARED_DATA_DIR and ALBUM_DIR do not.
        ROOT_DIR = EXTERNAL_STORAGE_PATH + "/magicfinger/";
        WHOLESOURCE_DIR = ROOT_DIR + "wholesource/";

        BASE_SCENE_DIR = WHOLESOURCE_DIR + "baseScene";
        TRANS_BACKGROUND_DIR = WHOLESOURCE_DIR + "transition/transBackground";
        TRANS_CURL_DIR = WHOLESOURCE_DIR + "transition/transCurl";

        CONFIG_DIR = ROOT_DIR + "config/";
        DAZI_DIR = ROOT_DIR + "dazi/";
        TMP_BG_DIR = CONFIG_DIR + "tmp_bg";
        DOWNLOAD_DIR = CONFIG_DIR + "download/";
        USER_ICON_DIR = CONFIG_DIR + "userIcon";
        UPLOAD_DIR = CONFIG_DIR + "upload";
        SHARED_DATA_DIR = CONFIG_DIR + "shared";
        ALBUM_DIR = ROOT_DIR + "mangicfingerAlbum";
        // SHARED_DATA_DIR has no trailing slash, so both config file paths add their own "/".
        IMAGE_CONFIG_LUA_FILE = SHARED_DATA_DIR + "/imageConfig.lua.aes";
        IMAGE_CONFIG_JS_FILE = SHARED_DATA_DIR + "/imageConfig.js";

        WALLPAPER_DIR = ROOT_DIR + "wallper/";
        ONLINE_WALLPAPER_DIR = ROOT_DIR + "onlinewallpaper/";
        ONLINE_SHOP_RES_DIR = ROOT_DIR + "onlineshopres/";
        XFAD_DIR = ROOT_DIR + "xfad/";
        // Repeats WALLPAPER_DIR's literal instead of building on it, so the two stay nested only
        // while both literals match.
        WALLPAPER_BG_DIR = ROOT_DIR + "wallper/bg/";

        SHARE_IMAGE_PATH = CONFIG_DIR + "share.jpg";

        CACHE_DIR = ROOT_DIR + "cache/";
        // These four directories are the ones createFolders tests for existence and then imports
        // effects from.
        PARTICLE_DIR = WHOLESOURCE_DIR + "particle/";
        TOUCH_DIR = WHOLESOURCE_DIR + "touch/";
        STICKER_DIR = WHOLESOURCE_DIR + "sticker/";
        TRANSITION_DIR = WHOLESOURCE_DIR + "transition/";
        LOCKER_DIR = ROOT_DIR + "locker/";

        // Comma-separated key:value pairs. The replace strips every space, including those inside
        // values, so a model "AB 12" is recorded as "AB12".
        DEVICE_INFO = ("os_manufacturer:" + Build.MANUFACTURER + ",os_device:" + Build.DEVICE + ",os_model:"
                + Build.MODEL + ",id:" + Build.ID + ",os_sdk:" + Build.VERSION.SDK_INT + ",os_ver:"
                + Build.VERSION.RELEASE).replace(" ", "");
    }

    public final static boolean BETA_FLAG = true;

    public final static boolean GAMMA_FLAG = true;

    public final static String RESOURCE_ACTION = "com.prirara.finger.RESOURCE";

    public final static String RESOURCE_TYPE_EXTRA = "RESOURCE_TYPE";

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile EditorResourceManager instance;

    private EditorResourceManager() {}

    /**
     * The outer check skips the lock once the object exists. The inner check, made under the lock,
     * stops two threads that both saw null from creating two instances.
     */
    public static EditorResourceManager getInstance() {
        if (instance == null) {
            synchronized (EditorResourceManager.class) {
                if (instance == null) {
                    instance = new EditorResourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Instance state with no synchronization; it reads false until setEnabled is called.
     */
    private boolean enabled = false;

    /**
     * Returns the singleton for chaining, e.g. getInstance().setEnabled(true).setActive(false).
     */
    public EditorResourceManager setEnabled(boolean flag) {
        this.enabled = flag;
        return instance;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    private boolean active = false;

    public EditorResourceManager setActive(boolean flag) {
        this.active = flag;
        return instance;
    }

    public boolean getActive() {
        return this.active;
    }

    /**
     * Returns null, after printing the stack trace, when the reflective lookup or invocation
     * fails, so callers must check for null.
     */
    public static String[] getVolumePaths(Context mContext) {
        StorageManager sManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        String[] paths = null;
        try {
            // getVolumePaths is not public API, so it is called by reflection
            Method getVolumePaths = sManager.getClass().getMethod("getVolumePaths");
            paths = (String[]) getVolumePaths.invoke(sManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Only the fully mounted state counts; storage that is MEDIA_MOUNTED_READ_ONLY makes this
     * return false.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Any exception inside, including one from unzipping, is logged and swallowed, so a caller
     * cannot tell a partial setup from success.
     */
    public static void createFolders(Context ctx) {
        try {
            if (isExternalStorageMounted()) {
                File particleFolder = new File(PARTICLE_DIR);
                File touchFolder = new File(TOUCH_DIR);
                File stickerFolder = new File(STICKER_DIR);
                File transitionFolder = new File(TRANSITION_DIR);
                // The unzip and import run when any one of the four directories is missing, not
                // only when all are. Deleting just one therefore re-runs the import for all four.
                if (!touchFolder.exists() || !particleFolder.exists() || !stickerFolder.exists()
                        || !transitionFolder.exists()) {
                    LogUtils.log("unzip------------------------begin");
                    FileUtils.unzipResources(ctx);
                    LogUtils.log("unzip------------------------ok");
                    // Imports run only after unzipResources returns, because the directories are
                    // listed from disk. An exception while unzipping skips all four imports
                    // through the outer catch.
                    importEffectsFromDir(ctx, particleFolder);
                    importEffectsFromDir(ctx, touchFolder);
                    importEffectsFromDir(ctx, stickerFolder);
                    importEffectsFromDir(ctx, transitionFolder);
                }

                // 创建tmp bg 文件夹
                File tmpbg_dir = new File(TMP_BG_DIR);
                // mkdirs also creates missing parents such as CONFIG_DIR.
                if (!tmpbg_dir.exists()) {
                    tmpbg_dir.mkdirs();
                }

                File baseScenes = new File(BASE_SCENE_DIR);
                // Extraction depends on the directory's existence alone, and mkdirs runs before
                // the unzip. A directory left by an earlier call, empty or not, is never extracted
                // again.
                if (!baseScenes.exists()) {
                    baseScenes.mkdirs();

                    FileUtils.unzipAsset(ctx, "baseScene", BASE_SCENE_DIR);
                }
            } else {
                Log.e("EditorConfig", "==== External Storage Disable!");
            }
        } catch (Exception e) {
            Log.e("EditorConfig", "==== Create Folder Failed!");
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty path, a missing assets.json, or empty file content. Invalid JSON
     * still yields a non-null but blank item from parseEffectJson. For example, itemPath "/x/fire"
     * reads "/x/fire/assets.json" and names the item "fire".
     */
    public static EffectResItem loadAssetsEffect(Context context, String itemPath) {
        EffectResItem item = null;
        if (!TextUtils.isEmpty(itemPath)) {
            String assetsPath = itemPath + "/" + ASSETS_JSON_FILE;
            File configFile = new File(assetsPath);
            if (configFile.exists()) {
                String content = FileCopier.readFile(assetsPath);
                item = parseEffectJson(content, new File(itemPath));
            }
        }
        return item;
    }

    /**
     * The item is created before the file is opened or parsed, so a failure there returns a
     * non-null item with no fields set. Null comes back only for an empty path or a missing
     * app.xml.
     */
    public static EffectResItem loadAppXmlEffect(Context context, String itemPath) {

        EffectResItem item = null;
        if (!TextUtils.isEmpty(itemPath)) {
            String appXmlPath = itemPath + "/" + APP_XML_FILE;
            File configFile = new File(appXmlPath);
            if (configFile.exists()) {
                InputStream is = null;
                try {
                    item = new EffectResItem();
                    is = new FileInputStream(configFile);
                    HashMap<String, String> map = XmlParser.parse(is);
                    item.setEffect_name(new File(itemPath).getName());
                    item.setEffect_id(map.get("resource_id"));
                    item.setCategory_id(map.get("resource_type"));
                    item.setResource_version(map.get("resource_version"));
                    item.setLocal_res_path(itemPath);
                    // elapsedRealtime counts from boot, so insert times from different boots
                    // cannot be compared; a value taken after a reboot can be smaller than one
                    // stored before it.
                    item.setInsert_time(String.valueOf(SystemClock.elapsedRealtime()));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the stream on a parse failure as well as on
                    // success.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return item;
    }

    /**
     * listFiles returns null when collection is not a readable directory, and importEffectItems
     * treats that as nothing to import. Errors that escape the loop are printed here and skip the
     * remaining children.
     */
    public static void importEffectsFromDir(Context context, File collection) {
        if (collection != null) {
            File files[] = collection.listFiles();
            try {
                LogUtils.log("FileHelper.upZipFile, 111111 files:" + collection.getName());
                if (files != null) {
                    LogUtils.log("FileHelper.upZipFile, 111111 length=" + files.length);
                }
                importEffectItems(context, files);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like importEffectsFromDir, but each item is tagged with packname and groupname and
     * written through EffectInfoDao instead of EffectDataManager.
     */
    public static void importPackageEffects(Context context, File collection, String packname, String groupname) {
        if (collection != null) {
            File files[] = collection.listFiles();
            try {
                importGroupEffectItems(context, files, packname, groupname);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each child of the directory is one effect, named after the child. A parse failure skips only
     * that child, while a failure to open the stream or to insert propagates and ends the loop.
     */
    private static void importEffectItems(Context context, File files[]) throws Exception {
        if (files != null && files.length > 0) {
            for (File item : files) {
                EffectResItem effect = new EffectResItem();
                String itemPath = item.getAbsolutePath();
                InputStream is = null;
                String appXmlPath = item.getAbsolutePath() + "/" + APP_XML_FILE;
                if (new File(appXmlPath).exists()) {
                    is = new FileInputStream(appXmlPath);
                    try {
                        HashMap<String, String> map = XmlParser.parse(is);
                        effect.setEffect_name(item.getName());
                        effect.setEffect_id(map.get("resource_id"));
                        effect.setCategory_id(map.get("resource_type"));
                        effect.setResource_version(map.get("resource_version"));
                        effect.setLocal_res_path(itemPath);
                        effect.setInsert_time(String.valueOf(SystemClock.elapsedRealtime()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // continue still runs the finally block, so the stream is closed before
                        // the next child.
                        continue;
                    } finally {
                        is.close();
                    }
                }
                // effect is never null here, so every entry but one whose app.xml fails to parse is
                // inserted, and one without app.xml goes in with only the fields a new EffectResItem
                // starts with.
                if (effect != null) {
                    EffectDataManager.getInstance(context).insert(effect);
                }
            }
        }
    }

    /**
     * There is no catch here, so one app.xml that fails to parse ends the whole loop through the
     * caller's catch. Each file maps to its parent, so files a.png and b.png in /p/g both resolve
     * to /p/g and give two items named "g".
     */
    private static void importGroupEffectItems(Context context, File files[], String packname, String groupname)
            throws Exception {
        if (files != null && files.length > 0) {
            for (File fileItem : files) {
                EffectResItem effect = new EffectResItem();
                // the effect is described by the app.xml of the file's parent directory
                String itemPath = fileItem.getParent();
                File item = new File(itemPath);
                InputStream is = null;
                String appXmlPath = itemPath + "/" + APP_XML_FILE;
                if (new File(appXmlPath).exists()) {
                    is = new FileInputStream(appXmlPath);
                    try {
                        HashMap<String, String> map = XmlParser.parse(is);
                        effect.setEffect_name(item.getName());
                        effect.setPackage_name(packname);
                        effect.groupName = groupname;
                        effect.setEffect_id(map.get("resource_id"));
                        effect.setCategory_id(map.get("resource_type"));
                        effect.setResource_version(map.get("resource_version"));
                        effect.setLocal_res_path(itemPath);
                        // Set only on this path; items from importEffectItems keep whatever
                        // default EffectResItem gives this field.
                        effect.fromApk = 2;
                        effect.setInsert_time(String.valueOf(SystemClock.elapsedRealtime()));
                    } finally {
                        is.close();
                    }
                }
                if (effect != null) {
                    EffectInfoDao.getInstance(context).insert(effect);
                }
            }
        }
    }

    /**
     * entry, resource_id and resource_type are all read before the first setter, and getString
     * throws if any is missing. On that failure the catch prints the error and the new item is
     * returned with none of its fields set. resource_version is not read from JSON.
     */
    private static EffectResItem parseEffectJson(String assets, File itemFile) {
        EffectResItem data = null;
        if (!TextUtils.isEmpty(assets) && itemFile != null) {
            try {
                data = new EffectResItem();
                JSONObject json = new JSONObject(assets);
                String scene = json.getString("entry");
                String effectId = json.getString("resource_id");
                String categoryId = json.getString("resource_type");

                data.setEffect_name(itemFile.getName());
                data.setScene_path(scene);
                data.setEffect_id(effectId);
                data.setCategory_id(categoryId);
                data.setLocal_res_path(itemFile.getAbsolutePath());
                data.setInsert_time(String.valueOf(SystemClock.elapsedRealtime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Element i must be an object holding the key scene<i+1>, so [{"scene1":"a"},{"scene2":"b"}]
     * gives [a, b]. A missing key or non-object element stops the loop, but names collected before
     * it are kept. Null or empty input gives an empty list, never null.
     */
    public static List<String> parseSceneNames(String json) {
        List<String> names = new ArrayList<String>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = arr.getJSONObject(i);
                    names.add(item.getString("scene" + (i + 1)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return names;
    }

    /** Wallpapers between two ad rows of a two-column and of a one-column wallpaper list. */
    public static int twoColumnAdInterval = 6;
    /**
     * Not final, so both intervals can be reassigned at run time. No range check happens here, so
     * zero or negative values reach readers unchanged.
     */
    public static int singleColumnAdInterval = 4;

    /** Where a camera recording is encoded before it joins the editor. */
    public static final String VIDEO_DIR = ROOT_DIR + "video";

}
