package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONObject;

/**
 * Fetches what the host sets for the app's pages: the splash image and the official account that
 * the home page's official button shows. Blocking: call it off the main thread. A failed request
 * keeps the saved values.
 */
public class HostApi {

    private static final String HOST_PATH = "magic/host?";

    public void requestHost(Context context) {
        String result = HttpClient.get(UserPrefs.getServerUrl(context) + HOST_PATH
                + "platform=magic_android_v" + AppUtils.getVersionName(context));
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                if (json.optInt("ret", 1) == 0) {
                    UserPrefs.setSplashImageUrl(context, json.optString("splash"));
                    UserPrefs.setOfficialInfo(context, json.optString("official_title"),
                            json.optString("official_desc"), json.optString("official_account"));
                }
            }
        } catch (Exception e) {
            LogUtils.error("HostApi: bad answer " + result);
        }
    }
}
