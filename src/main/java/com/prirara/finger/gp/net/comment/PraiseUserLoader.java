/*
 * Builds a GET URL from the base chosen at construction plus platform, token and shareid, then
 * maps the "user" array of an accepted answer into a list with Gson. The base is the constant host
 * while EditorResourceManager reports active, otherwise the server URL from UserPrefs.
 */
package com.prirara.finger.gp.net.comment;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirara.finger.gp.bean.PraiseUserImageInfo;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the users who praised a share, for the avatar row of the detail page.
 */
public class PraiseUserLoader {

    private static final String TAG = PraiseUserLoader.class.getSimpleName();
    private static final String PRAISE_USER_PATH = "magic/getpraiseuser?";
    private static final String PRAISE_USER_URL = "http://192.168.5.222/" + PRAISE_USER_PATH;

    private Context context;
    private String baseUrl;

    public PraiseUserLoader(Context context) {
        this.context = context;
        if (EditorResourceManager.getInstance().getActive()) {
            baseUrl = PRAISE_USER_URL;
        } else {
            baseUrl = UserPrefs.getServerUrl(context) + PRAISE_USER_PATH;
        }
    }

    /** null when the request fails or the server refuses it. */
    public ArrayList<PraiseUserImageInfo> requestPraiseUsers(String shareid) {
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("platform=").append("magic_android_v").append(AppUtils.getVersionName(context));
        sb.append("&token=").append(UserPrefs.getToken(context));
        // The token and shareid are appended without URL encoding.
        sb.append("&shareid=").append(shareid);

        String result = HttpClient.get(sb.toString());
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jo = new JSONObject(result);
                // A nonzero ret returns null without logging; only an empty answer is logged.
                if (jo.getInt("ret") == 0) {
                    // The TypeToken keeps the element type that generics would otherwise lose. A
                    // missing "user" key throws and ends in null, while an empty array gives an
                    // empty list, not null.
                    return new Gson().fromJson(jo.getJSONArray("user").toString(),
                            new TypeToken<ArrayList<PraiseUserImageInfo>>() {
                            }.getType());
                }
            } else {
                LogUtils.error(TAG + " ******** result is null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
