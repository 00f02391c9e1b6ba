/*
 * Fetches one page of the moments feed as CommunicationInfo objects. The constructor fixes the
 * endpoint once: a fixed feed address when EditorResourceManager reports active, otherwise the
 * stored server URL plus FEED_PATH. getCommunications posts platform, token, page and count as
 * JSON. Only an answer that is a JSON array goes to Gson; any other answer gives null.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirara.finger.gp.bean.CommunicationInfo;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The moments feed: the user's own moments and those of the users followed, newest first, in
 * pages of PAGE_SIZE. Runs on the caller's thread.
 */
public class CommunicationApi {
    private static final String TAG = CommunicationApi.class.getSimpleName();
    private static final String FEED_PATH = "magic/getfollowermoments";
    private static final String FEED_URL = "http://192.168.5.222/" + FEED_PATH;
    /**
     * Sent as count with every page request.
     */
    public static final int PAGE_SIZE = 12;

    private Context context;
    private String url;

    public CommunicationApi(Context context) {
        this.context = context;
        // Read only here, so a later change of this flag does not affect an existing instance.
        if (EditorResourceManager.getInstance().getActive()) {
            url = FEED_URL;
        } else {
            url = UserPrefs.getServerUrl(context) + FEED_PATH;
        }
    }

    /**
     * Returns the page's moments, or null when the request fails.
     */
    public ArrayList<CommunicationInfo> getCommunications(int page) {
        JSONObject object = new JSONObject();
        try {
            object.put("platform", "magic_android_v" + AppUtils.getVersion(context));
            object.put("token", UserPrefs.getToken(context));
            object.put("page", page);
            object.put("count", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is JSON object text starting with "{", so HttpClient.post sends it as
        // application/json.
        String result = HttpClient.post(url, object.toString());
        // An error answer such as an object with ret fails the "[" test and gives null, the same
        // as a network failure; trim lets leading whitespace pass.
        if (TextUtils.isEmpty(result) || !result.trim().startsWith("[")) {
            LogUtils.e(TAG + " ******** feed result is not a list: " + result);
            return null;
        }
        try {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList
            // of CommunicationInfo; a parse error falls through to null.
            return new Gson().fromJson(result, new TypeToken<ArrayList<CommunicationInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
