/*
 * Loads one moment by id as a CommunicationInfo. The endpoint is chosen once in the constructor: a
 * fixed address when EditorResourceManager reports active, otherwise the stored server URL plus
 * INFO_PATH. load posts platform, token and id as JSON. It needs ret to be 0 and maps only the
 * nested moment object with Gson, so every other outcome is null.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prirara.finger.gp.bean.CommunicationInfo;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one moment with its images, praise and comments. Runs on the caller's thread.
 */
public class CommunicationInfoLoader {
    private static final String TAG = CommunicationInfoLoader.class.getSimpleName();
    private static final String INFO_PATH = "magic/getmomentinfo";
    private static final String INFO_URL = "http://192.168.5.222/" + INFO_PATH;

    private Context context;
    private String url;

    public CommunicationInfoLoader(Context context) {
        this.context = context;
        if (EditorResourceManager.getInstance().getActive()) {
            // Chosen once per instance; the flag is not read again in load.
            url = INFO_URL;
        } else {
            url = UserPrefs.getServerUrl(context) + INFO_PATH;
        }
    }

    /**
     * Returns the moment, or null when it is gone or the request fails.
     */
    public CommunicationInfo load(String momentId) {
        JSONObject object = new JSONObject();
        try {
            object.put("platform", "magic_android_v" + AppUtils.getVersion(context));
            object.put("token", UserPrefs.getToken(context));
            // The id goes into the body as the string it was given.
            object.put("id", momentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON object text makes HttpClient.post send it as application/json.
        String result = HttpClient.post(url, object.toString());
        if (TextUtils.isEmpty(result)) {
            LogUtils.e(TAG + " ******** moment result is null!");
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getInt throws when ret is missing or not a number, which ends in the catch and null;
            // any ret other than 0 is a refusal.
            if (jsonObject.getInt("ret") != 0) {
                LogUtils.e(TAG + " ******** moment refused: " + result);
                return null;
            }
            // Only the moment object is mapped; if it is missing, getJSONObject throws and the
            // result is null.
            return new Gson().fromJson(jsonObject.getJSONObject("moment").toString(), CommunicationInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
