/*
 * Holds every setting and profile value in one private SharedPreferences file behind static typed
 * getters and setters, and keeps no state of its own: each call looks the file up again through
 * prefs. Many public methods are aliases that forward to one getter or setter, so a key renamed in
 * the base method moves with all its aliases. Writes use apply, so the in-memory values change at
 * once and the disk write follows in the background. Some keys are shared by pairs with unrelated
 * names, such as setPaySucceeded and isShopIconChanged, so check a key across the whole class
 * before changing it.
 */
package com.prirara.finger.gp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.bean.PhotoAlbum;

/**
 * The app's settings and the signed-in user's data, in the preferences file "magic_finger".
 * Where the code reads one value under several names, the names share one key, e.g. getUid,
 * getUserId and getUserUid all read "uid".
 *
 * The server address is the key "server_url"; without it R.string.server_url is used. It must end
 * with "/", since request paths are appended to it. Runs and tests point it at the local server by
 * writing that key.
 */
public final class UserPrefs {

    /**
     * Every accessor opens this file in MODE_PRIVATE; renaming it starts from an empty file, so
     * every saved session and setting would read back as its default.
     */
    public static final String PREFS_NAME = "magic_finger";
    /**
     * Public so code outside this class can write the override under the same key that
     * getServerUrl reads.
     */
    public static final String KEY_SERVER_URL = "server_url";

    /**
     * The class has only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private UserPrefs() {
    }

    /**
     * Fetched on every call instead of cached, so any Context can be passed; Android hands back
     * the same SharedPreferences object for a given name within a process.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "", and a null put removes the key, so the string getters here never
     * return null and callers can test isEmpty instead.
     */
    private static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * apply updates the in-memory values before it returns, so a following get already sees the
     * value; passing null removes the key, which then reads back as "".
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Each caller picks its own default: push_enabled, first_run and preview_reminder default to
     * true, and most other flags to false.
     */
    private static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Ints take a per-caller default too; reading a key with a getter of another type, e.g. as an
     * int after putBoolean, throws ClassCastException.
     */
    private static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    // ---------------------------------------------------------------- server

    public static String getServerUrl(Context context) {
        // A stored value wins even when it is empty; the resource string is used only while the
        // key is absent, so removing the key, not blanking it, restores the default.
        return prefs(context).getString(KEY_SERVER_URL, context.getString(R.string.server_url));
    }

    // ---------------------------------------------------------------- session

    /** The session token; it is also the key that the splash page logs in with. */
    public static String getToken(Context context) {
        return getString(context, "token");
    }

    public static void saveToken(Context context, String token) {
        putString(context, "token", token);
    }

    public static void setToken(Context context, String token) {
        saveToken(context, token);
    }

    /**
     * An alias of getToken, so whatever saveToken or setToken stored last is the login key; no
     * separate key exists.
     */
    public static String getLoginKey(Context context) {
        return getToken(context);
    }

    public static boolean isLoggedIn(Context context) {
        // logged_in is kept apart from the token: a token can stay stored while this reads false,
        // so code that needs both must check both.
        return getBoolean(context, "logged_in", false);
    }

    public static boolean isUserLogin(Context context) {
        return isLoggedIn(context);
    }

    /**
     * setLoginState writes the same key; setUserInfo does not touch it, so saving a profile does
     * not mark the user as logged in.
     */
    public static void setLoggedIn(Context context, boolean loggedIn) {
        putBoolean(context, "logged_in", loggedIn);
    }

    public static void setLoginState(Context context, boolean loggedIn) {
        setLoggedIn(context, loggedIn);
    }

    public static void setAutoLogin(Context context, boolean value) {
        putBoolean(context, "auto_login", value);
    }

    public static void setRememberAccount(Context context, boolean value) {
        putBoolean(context, "remember_account", value);
    }

    public static void setRememberPassword(Context context, boolean value) {
        putBoolean(context, "remember_password", value);
    }

    /**
     * Reads "" until setAccountName or setUsername saves a name.
     */
    public static String getAccountName(Context context) {
        return getString(context, "account_name");
    }

    public static void setAccountName(Context context, String name) {
        putString(context, "account_name", name);
    }

    public static void setUsername(Context context, String name) {
        setAccountName(context, name);
    }

    /**
     * Returns "" once setAccountPassword or setPassword has run, since both only remove this key.
     */
    public static String getAccountPassword(Context context) {
        return getString(context, "account_password");
    }

    /** Keeps no password, and drops one kept before: the session goes on with the token. */
    public static void setAccountPassword(Context context, String password) {
        prefs(context).edit().remove("account_password").apply();
    }

    /**
     * Forwards to setAccountPassword, so it too removes the stored password and keeps none.
     */
    public static void setPassword(Context context, String password) {
        setAccountPassword(context, password);
    }

    // ---------------------------------------------------------------- profile

    public static String getUid(Context context) {
        // getUserUid, getUserId and getUserTag all forward here; "" means no uid was saved by
        // saveUid, setUid or setUserInfo.
        return getString(context, "uid");
    }

    public static String getUserUid(Context context) {
        return getUid(context);
    }

    public static String getUserId(Context context) {
        return getUid(context);
    }

    /** The owner tag of saved works: the user's uid. */
    public static String getUserTag(Context context) {
        return getUid(context);
    }

    /**
     * Writes only the uid; setUserInfo rewrites it together with the rest of the profile.
     */
    public static void saveUid(Context context, String uid) {
        putString(context, "uid", uid);
    }

    public static void setUid(Context context, String uid) {
        saveUid(context, uid);
    }

    public static String getNick(Context context) {
        return getString(context, "nick");
    }

    public static String getUserNick(Context context) {
        return getNick(context);
    }

    public static String getNickname(Context context) {
        return getNick(context);
    }

    /**
     * setUserInfo fills the same key from info.nick, so whichever of the two runs later wins.
     */
    public static void setNick(Context context, String nick) {
        putString(context, "nick", nick);
    }

    public static String getAvatar(Context context) {
        return getString(context, "avatar");
    }

    public static String getAvatarUrl(Context context) {
        return getAvatar(context);
    }

    public static String getUserAvatar(Context context) {
        return getAvatar(context);
    }

    /**
     * setAvatarUrl forwards here and setUserInfo writes the same key, so the last write wins.
     */
    public static void setAvatar(Context context, String avatar) {
        putString(context, "avatar", avatar);
    }

    public static void setAvatarUrl(Context context, String avatar) {
        setAvatar(context, avatar);
    }

    public static boolean isAvatarChanged(Context context) {
        return getBoolean(context, "avatar_changed", false);
    }

    /**
     * A persisted flag: it stays set across app restarts until something stores false.
     */
    public static void setAvatarChanged(Context context, boolean changed) {
        putBoolean(context, "avatar_changed", changed);
    }

    public static boolean isAvatarRefreshNeeded(Context context) {
        return getBoolean(context, "avatar_refresh", false);
    }

    public static String getSign(Context context) {
        return getString(context, "sign");
    }

    public static String getUserSign(Context context) {
        return getSign(context);
    }

    public static void setSign(Context context, String sign) {
        putString(context, "sign", sign);
    }

    public static void setPhone(Context context, String phone) {
        putString(context, "phone", phone);
    }

    /**
     * sex is an int key, also written by setUserInfo with putInt; reading it with getString would
     * throw ClassCastException, so every reader must use getInt.
     */
    public static void setSex(Context context, int sex) {
        putInt(context, "sex", sex);
    }

    public static void setBirth(Context context, String value) {
        putString(context, "birth", value);
    }

    public static void setSchool(Context context, String value) {
        putString(context, "school", value);
    }

    public static void setOccupation(Context context, String value) {
        putString(context, "occupation", value);
    }

    public static void setHobby(Context context, String value) {
        putString(context, "hobby", value);
    }

    public static void setConstellation(Context context, String value) {
        putString(context, "constellation", value);
    }

    public static void setQq(Context context, String value) {
        putString(context, "qq", value);
    }

    public static void setWx(Context context, String value) {
        putString(context, "wx", value);
    }

    /**
     * setUserInfo does not set this flag; only this method changes it.
     */
    public static void setProfileLoaded(Context context, boolean loaded) {
        putBoolean(context, "profile_loaded", loaded);
    }

    public static String getZoneName(Context context) {
        return getString(context, "zone_name");
    }

    /**
     * setSpaceName forwards here, and setUserInfo writes this key from info.magic_spacename.
     */
    public static void setZoneName(Context context, String name) {
        putString(context, "zone_name", name);
    }

    public static void setSpaceName(Context context, String name) {
        setZoneName(context, name);
    }

    /** The zone background of the signed-in user. */
    public static String getZoneBgUrl(Context context) {
        return getString(context, "zone_bg");
    }

    public static String getHeaderBackgroundUrl(Context context) {
        return getZoneBgUrl(context);
    }

    /** Keeps the whole profile of the signed-in user; null fields are stored as "". */
    public static void setUserInfo(Context context, OnlineUserInfo info) {
        // One editor gathers all fifteen fields so they land in a single apply, and no reader sees
        // half a profile; a null info throws NullPointerException at the first field, before
        // anything is written.
        SharedPreferences.Editor editor = prefs(context).edit();
        editor.putString("uid", nonNull(info.uid));
        editor.putString("nick", nonNull(info.nick));
        editor.putString("avatar", nonNull(info.avatar));
        editor.putString("sign", nonNull(info.sign));
        editor.putInt("sex", info.sex);
        editor.putString("phone", nonNull(info.phone));
        editor.putString("qq", nonNull(info.qq));
        editor.putString("wx", nonNull(info.wx));
        editor.putString("occupation", nonNull(info.occupation));
        editor.putString("birth", nonNull(info.birth));
        editor.putString("constellation", nonNull(info.constellation));
        editor.putString("school", nonNull(info.school));
        editor.putString("hobby", nonNull(info.hobby));
        // The profile's magic_space fields land on the zone keys that getZoneBgUrl and getZoneName
        // read.
        editor.putString("zone_bg", nonNull(info.magic_spaceimage));
        editor.putString("zone_name", nonNull(info.magic_spacename));
        // Without apply, nothing from the editor is stored.
        editor.apply();
    }

    public static void saveUserInfo(Context context, OnlineUserInfo info) {
        setUserInfo(context, info);
    }

    /**
     * Storing "" keeps the key present, where putString with null would remove it; through
     * getString both read back as "".
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    // ---------------------------------------------------------------- settings

    /** Push notifications; on by default. The settings switch and the push check share it. */
    public static boolean isPushEnabled(Context context) {
        return getBoolean(context, "push_enabled", true);
    }

    public static boolean isNotificationEnabled(Context context) {
        return isPushEnabled(context);
    }

    /**
     * Writes push_enabled, the key that isPushEnabled and isNotificationEnabled read.
     */
    public static void setNotificationEnabled(Context context, boolean enabled) {
        putBoolean(context, "push_enabled", enabled);
    }

    /** Whether wallpapers download by themselves on Wi-Fi; off by default. */
    public static boolean isWifiOnlyDownload(Context context) {
        return getBoolean(context, "wifi_download", false);
    }

    public static boolean isAutoDownloadOnWifi(Context context) {
        return isWifiOnlyDownload(context);
    }

    /**
     * Writes the key that isWifiOnlyDownload and isAutoDownloadOnWifi read, where it defaults to
     * false.
     */
    public static void setWifiOnlyDownload(Context context, boolean value) {
        putBoolean(context, "wifi_download", value);
    }

    /** Frame-rate level of the live wallpaper, 0 to 3 for 24, 30, 40 and 60 fps; 30 by default. */
    public static int getFrameRate(Context context) {
        // The stored value is the level, not fps: the default 1 is the second entry, 30 fps.
        // Values outside 0 to 3 are not clamped here.
        return getInt(context, "frame_rate", 1);
    }

    public static int getFrameRateLevel(Context context) {
        return getFrameRate(context);
    }

    public static void setFrameRate(Context context, int level) {
        putInt(context, "frame_rate", level);
    }

    public static String getLockerStylePath(Context context) {
        return getString(context, "locker_style_path");
    }

    public static void setLockerStylePath(Context context, String path) {
        putString(context, "locker_style_path", path);
    }

    /** 0 is the back camera. */
    public static int getCameraFacing(Context context) {
        return getInt(context, "camera_facing", 0);
    }

    // ---------------------------------------------------------------- app state

    /** The version code whose first launch has been seen; 0 before any. */
    public static int getSavedVersionCode(Context context) {
        return getInt(context, "saved_version_code", 0);
    }

    /** Marks the first launch of the installed version, so the guide shows once per version. */
    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        // Only true writes, storing the installed version code; false leaves the saved code
        // unchanged. A caller can compare getSavedVersionCode with AppUtils.getVersionCode: saved
        // 0 with installed 12 means this version's first launch is not recorded yet; after
        // setFirstLaunch(true) both are 12.
        if (firstLaunch) {
            putInt(context, "saved_version_code", AppUtils.getVersionCode(context));
        }
    }

    public static boolean isFirstRun(Context context) {
        // Defaults to true until setFirstRun(false). It is kept apart from saved_version_code, so
        // it does not reset when the version changes.
        return getBoolean(context, "first_run", true);
    }

    public static void setFirstRun(Context context, boolean firstRun) {
        putBoolean(context, "first_run", firstRun);
    }

    public static String getSplashImageUrl(Context context) {
        // Reads "" until setSplashImageUrl saves a URL.
        return getString(context, "splash_image_url");
    }

    public static String getOfficialTitle(Context context) {
        return getString(context, "official_title");
    }

    public static String getOfficialDesc(Context context) {
        return getString(context, "official_desc");
    }

    public static String getOfficialAccount(Context context) {
        return getString(context, "official_account");
    }

    public static void saveAdSwitch(Context context, int value) {
        putInt(context, "ad_switch", value);
    }

    public static void saveAdFrequency(Context context, int value) {
        putInt(context, "ad_frequency", value);
    }

    /** The home page opens on the me tab once after this is set. */
    public static boolean shouldShowMeTab(Context context) {
        return getBoolean(context, "show_me_tab", false);
    }

    public static void setShowMeTab(Context context, boolean show) {
        // setReturnHome writes this same key, so either call sets up the one-time me tab.
        putBoolean(context, "show_me_tab", show);
    }

    /** Set when leaving the works library for home, which then shows the me tab. */
    public static void setReturnHome(Context context, boolean value) {
        setShowMeTab(context, value);
    }

    public static void setNeedRefreshHome(Context context, boolean value) {
        // need_refresh_home is separate from need_refresh, which setNeedRefresh and isNeedRefresh
        // use for the editor.
        putBoolean(context, "need_refresh_home", value);
    }

    public static void setFavoriteChanged(Context context, boolean value) {
        putBoolean(context, "favorite_changed", value);
    }

    public static void setDownloadedChanged(Context context, boolean value) {
        putBoolean(context, "downloaded_changed", value);
    }

    public static void setSyncedToPopular(Context context, boolean value) {
        putBoolean(context, "synced_to_popular", value);
    }

    public static int getLastNotificationId(Context context) {
        // Reads 0 before any id is saved.
        return getInt(context, "last_notification_id", 0);
    }

    public static void setLastNotificationId(Context context, int id) {
        putInt(context, "last_notification_id", id);
    }

    // ---------------------------------------------------------------- editor

    /** The editor's source: 0 pictures, 1 a video. Saved works take it as their type. */
    public static int getAccountType(Context context) {
        // Reads edit_mode, the key that setEditMode and setPickState write; it is 0, pictures,
        // until one of them runs.
        return getInt(context, "edit_mode", 0);
    }

    public static void setEditMode(Context context, int mode) {
        putInt(context, "edit_mode", mode);
    }

    public static void setPickState(Context context, int mode) {
        setEditMode(context, mode);
    }

    public static void setNeedRefresh(Context context, boolean value) {
        // isNeedRefresh, at the end of this class, reads this key with a false default.
        putBoolean(context, "need_refresh", value);
    }

    public static void setCameraVideoReady(Context context, boolean ready) {
        putBoolean(context, "camera_video_ready", ready);
    }

    public static boolean shouldShowPreviewReminder(Context context) {
        // Defaults to true, so the reminder shows until setShowPreviewReminder(false) is stored.
        return getBoolean(context, "preview_reminder", true);
    }

    public static void setShowPreviewReminder(Context context, boolean show) {
        putBoolean(context, "preview_reminder", show);
    }

    /** Longest video, in seconds, that the video picker lists; 20 by default. */
    public static int getVideoSearchLength(Context context) {
        return getInt(context, "video_search_length", 20);
    }

    public static void setVideoSearchLength(Context context, int seconds) {
        putInt(context, "video_search_length", seconds);
    }

    /** Largest video, in bytes, that the video picker lists; 2 MB by default. */
    public static long getVideoSearchSize(Context context) {
        // Stored as a long; the default 2 * 1024 * 1024 is computed in int as 2,097,152 and then
        // widened, well inside int range.
        return prefs(context).getLong("video_search_size", 2 * 1024 * 1024);
    }

    public static void setVideoSearchSize(Context context, long bytes) {
        // putLong matches the getLong above; writing this key with another type would make
        // getVideoSearchSize throw ClassCastException.
        prefs(context).edit().putLong("video_search_size", bytes).apply();
    }

    /** The album the picture picker showed last, or null. */
    public static PhotoAlbum getPhotoAlbum(Context context) {
        // An empty string, from a missing key or a saved null album, means no album. Otherwise
        // Gson rebuilds the PhotoAlbum, and text that is not valid JSON for it throws from
        // fromJson.
        String json = getString(context, "photo_album");
        return json.isEmpty() ? null : new Gson().fromJson(json, PhotoAlbum.class);
    }

    public static void savePhotoAlbum(Context context, PhotoAlbum album) {
        // A null album is stored as "", which getPhotoAlbum turns back into null; a new Gson
        // instance is built on each call.
        putString(context, "photo_album", album == null ? "" : new Gson().toJson(album));
    }

    public static PhotoAlbum getLastAlbum(Context context) {
        return getPhotoAlbum(context);
    }

    public static void saveAlbum(Context context, PhotoAlbum album) {
        savePhotoAlbum(context, album);
    }

    // ---------------------------------------------------------------- labels

    /** First label group (category) ids, joined with "|", e.g. "3|7|". */
    public static String getLabelPrefix(Context context) {
        return getString(context, "label_first");
    }

    public static String getCategoryLabel(Context context) {
        return getLabelPrefix(context);
    }

    public static void setFirstGroupLabelIds(Context context, String ids) {
        // ids are stored as given with no check, so callers must pass the "|"-joined form that
        // getLabelPrefix hands back.
        putString(context, "label_first", ids);
    }

    public static void setLabelSelection(Context context, String ids) {
        setFirstGroupLabelIds(context, ids);
    }

    /** Second label group (age) ids, joined with "|". */
    public static String getLabelSuffix(Context context) {
        return getString(context, "label_second");
    }

    public static String getAgeLabel(Context context) {
        return getLabelSuffix(context);
    }

    public static void setSecondGroupLabelIds(Context context, String ids) {
        // Same rule as the first group: the "|"-joined string is stored as given, and
        // getLabelSuffix returns it unchanged.
        putString(context, "label_second", ids);
    }

    public static void setLabelFilter(Context context, String ids) {
        setSecondGroupLabelIds(context, ids);
    }

    // ---------------------------------------------------------------- shop and pay

    public static boolean isShopIconChanged(Context context) {
        return getBoolean(context, "shop_icon_changed", false);
    }

    /**
     * setPaySucceeded writes this same key, so a successful payment and this setter raise the same
     * flag.
     */
    public static void setShopIconChanged(Context context, boolean changed) {
        putBoolean(context, "shop_icon_changed", changed);
    }

    /**
     * Reads "" until setPurchaseInfo stores a value.
     */
    public static String getShopIconUrl(Context context) {
        return getString(context, "shop_icon_url");
    }

    public static void setNewResourceFlag(Context context, boolean value) {
        putBoolean(context, "new_resource", value);
    }

    /** Records that the effects of a category changed, for the editor to reload them. */
    public static void markResChanged(Context context, int category) {
        // Holds one category at a time: marking 2 and then 5 leaves only 5 stored.
        putInt(context, "res_changed_category", category);
    }

    public static void saveCategory(Context context, int category) {
        putInt(context, "category", category);
    }

    public static void saveDownloadedCategory(Context context, int category) {
        putInt(context, "downloaded_category", category);
    }

    public static void setPayingGoodsId(Context context, int goodsId) {
        putInt(context, "paying_goods_id", goodsId);
    }

    public static void setPayingAmount(Context context, float amount) {
        // Stored as a float, so it must be read back with getFloat.
        prefs(context).edit().putFloat("paying_amount", amount).apply();
    }

    /** Read back by the shop center as isShopIconChanged. */
    public static void setPaySucceeded(Context context, boolean succeeded) {
        putBoolean(context, "shop_icon_changed", succeeded);
    }

    /** The bought effect's download URL, read back by the shop center as getShopIconUrl. */
    public static void setPurchaseInfo(Context context, String info) {
        putString(context, "shop_icon_url", info);
    }

    /** Saved by HostApi; the splash shows it over the default image. */
    public static void setSplashImageUrl(Context context, String url) {
        putString(context, "splash_image_url", url);
    }

    /** Saved by HostApi; the home page's official button shows them. */
    public static void setOfficialInfo(Context context, String title, String desc, String account) {
        // Each value is its own edit and apply rather than one batch as in setUserInfo; null for
        // any of them removes that key.
        putString(context, "official_title", title);
        putString(context, "official_desc", desc);
        putString(context, "official_account", account);
    }

    /** Keeps the zone background that the signed-in user picked. */
    public static void setZoneBgUrl(Context context, String url) {
        // setUserInfo fills the same key from info.magic_spaceimage, so saving a profile later
        // replaces this choice.
        putString(context, "zone_bg", url);
    }

    /** Set when the picture picker changed the editor's pictures; the editor reloads them. */
    public static boolean isNeedRefresh(Context context) {
        // Reads need_refresh, which setNeedRefresh writes; false until then.
        return getBoolean(context, "need_refresh", false);
    }
}
