/*
 * Builds a GET URL from the base chosen at construction plus platform, token and shareid. It then
 * maps the "wallpaper" object of an accepted answer to CommentWallpaperInfo with Gson. The base is
 * the constant host while EditorResourceManager reports active, otherwise the server URL from
 * UserPrefs.
 */
package com.prirara.finger.gp.net.comment;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prirara.finger.gp.bean.CommentWallpaperInfo;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONObject;

/**
 * Loads what the detail page shows of one share: author, counts, the user's praise and favourite
 * marks and whether the author can be followed.
 */
public class CommentWallpaperLoader {

    private static final String TAG = CommentWallpaperLoader.class.getSimpleName();
    /**
     * The path ends in "?", so the first parameter is appended with no separator.
     */
    private static final String INFO_PATH = "magic/getwallpaperinfo?";
    private static final String INFO_URL = "http://192.168.5.222/" + INFO_PATH;

    private Context context;
    private String baseUrl;

    public CommentWallpaperLoader(Context context) {
        this.context = context;
        if (EditorResourceManager.getInstance().getActive()) {
            baseUrl = INFO_URL;
        } else {
            baseUrl = UserPrefs.getServerUrl(context) + INFO_PATH;
        }
    }

    /** null when the request fails or the server refuses it. */
    public CommentWallpaperInfo requestWallpaperInfo(String shareid) {
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("platform=").append("magic_android_v").append(AppUtils.getVersionName(context));
        sb.append("&token=").append(UserPrefs.getToken(context));
        // The token and shareid are appended without URL encoding, so they must already be safe
        // inside a query.
        sb.append("&shareid=").append(shareid);

        String result = HttpClient.get(sb.toString());
        LogUtils.info("=======getWallpaperInfo.result:" + result);
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jo = new JSONObject(result);
                // A nonzero ret falls through to null with no log line; only an empty answer is
                // logged.
                if (jo.getInt("ret") == 0) {
                    // Only the nested object is mapped, and a missing "wallpaper" key throws here
                    // and ends in null.
                    return new Gson().fromJson(jo.getJSONObject("wallpaper").toString(), CommentWallpaperInfo.class);
                }
            } else {
                LogUtils.error(TAG + " ******** result is null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
