/*
 * Fetches one page of wallpapers shared by a given user over HTTP GET and turns the JSON reply
 * into an OnlineWallpaperResult. The constructor fixes the base URL once: a fixed endpoint when
 * EditorResourceManager reports active, otherwise the server URL from UserPrefs plus the path.
 * fetchWallpapers appends the query string, runs the request and hands the body to parseResult.
 * Failures are caught along the way, so the caller gets null rather than an exception.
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

public class FollowerShareApi {

    private static final String TAG = FollowerShareApi.class.getSimpleName();
    /**
     * The trailing "?" lets the first query parameter be appended without a separator.
     */
    private static final String FOLLOWER_SHARE_PATH = "magic/getfollowershare?";
    private static final String FOLLOWER_SHARE_URL = "http://192.168.5.222/magic/getfollowershare?";

    /**
     * Sent as the count parameter, so every request asks for 12 items.
     */
    private static final int PAGE_SIZE = 12;

    private Context context;
    private String baseUrl;

    public FollowerShareApi(Context context) {
        this.context = context;
        if (EditorResourceManager.getInstance().getActive()) {
            baseUrl = FOLLOWER_SHARE_URL;
        } else {
            baseUrl = UserPrefs.getServerUrl(context) + FOLLOWER_SHARE_PATH;
        }
    }

    /**
     * HttpClient.get returns the body directly, so the request runs on the caller's thread; for
     * example, page 2 is sent as page=2&count=12.
     */
    public OnlineWallpaperResult fetchWallpapers(String uid, int page) {
        StringBuilder sb = new StringBuilder(baseUrl);
        try {
            String token = UserPrefs.getToken(context);
            // A null or empty stored token is replaced by a fixed value, so the token parameter is
            // never empty.
            if (TextUtils.isEmpty(token)) {
                token = "YOUR_DEFAULT_TOKEN";
            }
            sb.append("platform=").append("magic_android_v" + AppUtils.getVersionName(context));
            sb.append("&token=").append(token);
            // The uid is appended as given, without URL encoding.
            sb.append("&uid=").append(uid);
            sb.append("&type=").append(1);
            sb.append("&page=").append(String.valueOf(page));
            sb.append("&count=").append(String.valueOf(PAGE_SIZE));

        } catch (Exception e) {
            e.printStackTrace();
        }

        String sburl = sb.toString();
        // the full URL carries the token, so only the base URL is logged
        LogUtils.debug("=======getWallpapers.get.sburl:" + baseUrl);

        // Stays "" if the request throws, which parseResult turns into null.
        String result = "";
        try {
            result = HttpClient.get(sburl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.info("=======getWallpapers.result:" + result);
        return parseResult(result);
    }

    /**
     * Returns null when the body is empty or Gson cannot map it.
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
