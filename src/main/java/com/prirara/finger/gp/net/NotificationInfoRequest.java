package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prirara.finger.gp.bean.NotificationInfoResult;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the notifications addressed to the user of the stored token (praise, favourites and
 * comments on the user's works) whose id is above the last one already stored. Blocking: call it
 * off the main thread.
 */
public class NotificationInfoRequest {

    private static final String NOTIFICATION_PATH = "magic/getnotification";

    private Context context;
    private String url;

    public NotificationInfoRequest(Context context) {
        this.context = context;
        url = UserPrefs.getServerUrl(context) + NOTIFICATION_PATH;
    }

    /** The notifications newer than lastId, with the poll interval in time; null on any error. */
    public NotificationInfoResult fetchNotifications(int lastId) {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            params.put("token", UserPrefs.getToken(context));
            params.put("id", lastId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = HttpClient.postJson(url, params.toString());
        NotificationInfoResult result = null;
        try {
            if (!TextUtils.isEmpty(response) && new JSONObject(response).optInt("ret", 1) == 0) {
                result = new Gson().fromJson(response, NotificationInfoResult.class);
            } else {
                LogUtils.error("NotificationInfoRequest failed: " + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public NotificationInfoResult fetch(int lastId) {
        return fetchNotifications(lastId);
    }
}
