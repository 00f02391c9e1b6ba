/*
 * Gets the background categories with a plain GET to the stored server URL plus CLASSIFY_PATH. The
 * answer must carry ret 0 and a classify array. Gson maps that array into OnlineBgClassifyInfo
 * objects, keeping its order.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirara.finger.gp.bean.OnlineBgClassifyInfo;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fetches the categories of the online backgrounds, in the server's order.
 */
public class OnlineBgClassifyRequest {

    private static final String CLASSIFY_PATH = "magic/getbgclassify";
    private String url;

    public OnlineBgClassifyRequest(Context context) {
        // The server URL is read once, when the request is built.
        url = UserPrefs.getServerUrl(context) + CLASSIFY_PATH;
    }

    /** The categories, or null when the request fails. */
    public ArrayList<OnlineBgClassifyInfo> fetchClassifications(Context context) {
        String result = HttpClient.get(url);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            // getInt throws on a missing ret; that case and a missing classify array both end in
            // the catch and return null.
            if (json.getInt("ret") != 0) {
                return null;
            }
            return new Gson().fromJson(json.getJSONArray("classify").toString(),
                    new TypeToken<ArrayList<OnlineBgClassifyInfo>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
