/*
 * Loads one page of a wallpaper feed over HTTP GET and parses it into an OnlineWallpaperResult.
 * The constructor maps wallpaperType to one of three endpoints, fixed or built from the UserPrefs
 * server URL depending on the EditorResourceManager active flag. fetchPage appends platform,
 * token, page, type and count to that base, performs the GET on the calling thread and passes the
 * body to parseResult. Any exception is caught and printed, so failures surface as a null result.
 */
package com.prirara.finger.gp.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prirara.finger.gp.bean.OnlineWallpaperResult;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

public class WallpaperFeedApi {

    private static final String TAG = WallpaperFeedApi.class.getSimpleName();

    /**
     * All three paths end in "?", so the query string can follow directly.
     */
    private static final String FAVORITE_PATH = "magic/myfavorite?";
    private static final String FAVORITE_URL = "http://192.168.5.222/magic/myfavorite?";

    private static final String ALL_FOLLOWER_PATH = "magic/getallfollowershare?";
    private static final String ALL_FOLLOWER_URL = "http://192.168.5.222/magic/getallfollowershare?";

    private static final String POPULAR_PATH = "magic/popularposts?";
    private static final String POPULAR_URL = "http://192.168.5.222/magic/popularposts?";

    /**
     * Public page size; each request sends count=12.
     */
    public static final int PAGE_SIZE = 12;

    private Context context;
    private String baseUrl = "";

    /**
     * wallpaperType only picks the endpoint; it is not sent to the server.
     */
    public WallpaperFeedApi(Context context, int wallpaperType) {
        this.context = context;
        // 0: all follower shares, 1: popular posts, 3: favorites; other types leave the URL empty
        if (EditorResourceManager.getInstance().getActive()) {
            switch (wallpaperType) {
                case 0:
                    baseUrl = ALL_FOLLOWER_URL;
                    break;
                case 1:
                    baseUrl = POPULAR_URL;
                    break;
                case 3:
                    baseUrl = FAVORITE_URL;
                    break;
                default:
                    break;
            }
        } else {
            // The server URL is read from UserPrefs once, here, so a later change needs a new
            // instance.
            switch (wallpaperType) {
                case 0:
                    baseUrl = UserPrefs.getServerUrl(context) + ALL_FOLLOWER_PATH;
                    break;
                case 1:
                    baseUrl = UserPrefs.getServerUrl(context) + POPULAR_PATH;
                    break;
                case 3:
                    baseUrl = UserPrefs.getServerUrl(context) + FAVORITE_PATH;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For example, page 3 sends page=3&count=12, asking for the twelve items of that page.
     */
    public OnlineWallpaperResult fetchPage(int page) {
        // With an unmapped wallpaperType the base is "", and the built URL starts with
        // "platform=".
        StringBuilder sb = new StringBuilder(baseUrl);
        try {
            String token = UserPrefs.getToken(context);
            // A null or empty token is replaced by a fixed value so the parameter is always
            // filled.
            if (TextUtils.isEmpty(token)) {
                token = "YOUR_DEFAULT_TOKEN";
            }
            // No leading "&" here because every mapped base URL ends with "?".
            sb.append("platform=").append("magic_android_v" + AppUtils.getVersionName(context));
            sb.append("&token=").append(token);
            sb.append("&page=").append(String.valueOf(page));
            // type is always sent as 1, whatever wallpaperType was.
            sb.append("&type=").append(1);
            sb.append("&count=").append(String.valueOf(PAGE_SIZE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sburl = sb.toString();
        // the full URL carries the token, so only the base URL is logged
        LogUtils.debug("=======getOnlineWallpaper.get.sburl:" + baseUrl);

        // Stays "" when the GET throws, which parseResult turns into null.
        String result = "";
        try {
            result = HttpClient.get(sburl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.info("=======getOnlineWallpaper.result:" + result);
        return parseResult(result);
    }

    /**
     * Returns null on an empty body or when Gson fails to map it.
     */
    private OnlineWallpaperResult parseResult(String result) {
        OnlineWallpaperResult owr = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                owr = gson.fromJson(result, OnlineWallpaperResult.class);
            } else {
                LogUtils.error(TAG + " ******** result is null! result:" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return owr;
    }
}
