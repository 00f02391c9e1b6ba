/*
 * Tells the server which shared item was set as wallpaper by posting platform, stored token and
 * shareid as JSON, synchronously on the caller's thread. The URL is picked once in the
 * constructor, from the stored server URL or the fixed constant when the editor manager is active.
 * The reply is checked only for a non-zero ret, which is logged with its msg. Nothing is returned.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperSettingRequest {

    private String url = "";
    private static final String WALLPAPER_PATH = "magic/setwallpaper";
    private static final String WALLPAPER_URL = "http://192.168.5.222/magic/setwallpaper";

    public WallpaperSettingRequest(Context context) {
        if (EditorResourceManager.getInstance().getActive()) {
            url = WALLPAPER_URL;
        } else {
            String baseUrl = UserPrefs.getServerUrl(context);
            url = baseUrl + WALLPAPER_PATH;
        }
    }
    public void setWallpaper(Context context, String shareid) {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            // The token is read when this method is called, not when the object is built.
            params.put("token", UserPrefs.getToken(context));
            params.put("shareid", shareid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = HttpClient.postJson(url, params.toString());
        handleResponse(result);
    }

    private void handleResponse(String result) {
        // An empty response is only logged.
        if (TextUtils.isEmpty(result)) {
            LogUtils.debug(" ******** response is null, something error !");
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            int ret = jsonObject.getInt("ret");
            // msg is read before ret is checked. A reply without msg therefore throws
            // JSONException even when ret is 0, and a non-zero ret then goes unlogged.
            String msg = jsonObject.getString("msg");
            if (ret != 0) {
                LogUtils.debug("post wallpaper setting may have error, msg is " + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
