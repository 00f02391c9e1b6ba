package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prirara.finger.gp.bean.SettingFavoriteInfoResult;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches who set the works of the user of the stored token as wallpaper (type 0) or who
 * favourited them (type 1), newest first, one page at a time. Blocking: call it off the main
 * thread.
 */
public class SettingFavoriteRequest {

    private static final String SETTING_PATH = "magic/whosetting";
    private static final String FAVORITE_PATH = "magic/whofavorite";
    public static final int PAGE_SIZE = 20;

    private Context context;
    private String url;

    public SettingFavoriteRequest(Context context, int type) {
        this.context = context;
        url = UserPrefs.getServerUrl(context) + (type == 0 ? SETTING_PATH : FAVORITE_PATH);
    }

    /** One page, counted from 0; null on any error. An empty list gives a result whose info is null. */
    public SettingFavoriteInfoResult fetchSettingFavorites(int page) {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            params.put("token", UserPrefs.getToken(context));
            params.put("page", page);
            params.put("count", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = HttpClient.postJson(url, params.toString());
        SettingFavoriteInfoResult result = null;
        try {
            if (!TextUtils.isEmpty(response) && new JSONObject(response).optInt("ret", 1) == 0) {
                result = new Gson().fromJson(response, SettingFavoriteInfoResult.class);
                if (result.info != null && result.info.isEmpty()) {
                    result.info = null;
                }
            } else {
                LogUtils.error("SettingFavoriteRequest failed: " + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
