/*
 * Searches shares by keyword. It POSTs a JSON body with the platform, token, keyword and paging
 * values, and reads the reply as a bare JSON array of OnlineWallpaperInfo. The base URL is chosen
 * once in the constructor, from the EditorResourceManager active flag or from UserPrefs.
 * searchUsers returns the request's result on the caller's thread, and it returns null when the
 * reply is empty or cannot be parsed.
 */
package com.prirara.finger.gp.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserShareApi {

    private static final String TAG = WallpaperFeedApi.class.getSimpleName();

    private static final String SEARCH_PATH = "magic/searchusershare";
    private static final String SEARCH_URL = "http://192.168.5.222/magic/searchusershare";

    /**
     * Public page size, sent as count in each request.
     */
    public static final int PAGE_SIZE = 12;

    private Context context;
    private String baseUrl = "";

    public SearchUserShareApi(Context context) {
        this.context = context;
        if (EditorResourceManager.getInstance().getActive()) {
            baseUrl = SEARCH_URL;
        } else {
            baseUrl = UserPrefs.getServerUrl(context) + SEARCH_PATH;
        }
    }

    public ArrayList<OnlineWallpaperInfo> searchUsers(String keyword, int page) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            // JSONObject.put with a null value removes the key, so a missing token leaves the
            // field out of the body instead of sending a fallback.
            jo.put("token", UserPrefs.getToken(context));
            jo.put("info", keyword);
            jo.put("page", page);
            jo.put("count", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply must be a top-level JSON array; an object wrapper makes parseUsers return
        // null.
        String result = HttpClient.post(baseUrl, jo.toString());
        return parseUsers(result);
    }

    private ArrayList<OnlineWallpaperInfo> parseUsers(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // OnlineWallpaperInfo elements.
                Type type = new TypeToken<ArrayList<OnlineWallpaperInfo>>() {
                }.getType();
                return gson.fromJson(result, type);
            } else {
                LogUtils.error(TAG + " ******** result is null! result:" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
