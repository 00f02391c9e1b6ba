/*
 * Posts a JSON body with platform, token, shopid, page and PAGE_SIZE to the URL chosen at
 * construction, then maps the whole answer into BuyUsersResult with Gson. Unlike the comment
 * loaders it doesn't check "ret", so any answer Gson can read becomes a result.
 */
package com.prirara.finger.gp.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prirara.finger.gp.bean.BuyUsersResult;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page (0-based, 15 a page) of the users who bought a shop item, as the logged-in user sees
 * them; "more" tells whether another page follows.
 */
public class BuyUsersRequest {
    private static final String BUY_USERS_PATH = "magic/getbuyusers";
    /**
     * The full URL used while EditorResourceManager reports active; otherwise the server URL from
     * UserPrefs plus BUY_USERS_PATH is used.
     */
    private static final String BUY_USERS_URL = "http://203.0.113.5/magic/getbuyusers";
    public static final int PAGE_SIZE = 15;

    private Context context;
    private String url = "";

    public BuyUsersRequest(Context context) {
        this.context = context;
        if (EditorResourceManager.getInstance().getActive()) {
            url = BUY_USERS_URL;
        } else {
            url = UserPrefs.getServerUrl(context) + BUY_USERS_PATH;
        }
    }

    public BuyUsersResult getBuyUsers(int shopId, int page) {
        JSONObject object = new JSONObject();
        try {
            object.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            object.put("token", UserPrefs.getToken(context));
            object.put("shopid", shopId);
            object.put("page", page);
            object.put("count", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = HttpClient.postJson(url, object.toString());
        BuyUsersResult result = null;
        // A null or empty answer leaves the result null.
        if (TextUtils.isEmpty(response)) {
            LogUtils.error(" ******** response is null, something error !");
        } else {
            try {
                // Malformed JSON makes Gson throw, which is caught and leaves the result null.
                result = new Gson().fromJson(response, BuyUsersResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
