package com.prirara.finger.gp.net.friend;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The users around another user: mode 0 lists whom they follow, mode 1 who follows them (their
 * fans). Each row tells how the logged-in user relates to that user.
 */
public class FriendSearchRequest {
    private static final String SEARCH_PATH = "magic/searchfriend";
    private static final String SERVER_URL = "http://203.0.113.5/";

    private Context context;
    private int mode;

    public FriendSearchRequest(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public ArrayList<OnlineUserInfo> fetch(String uid) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("type", mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fetchUsers(context, SEARCH_PATH, object);
    }

    /**
     * Posts the parameters with the platform and the token to path; the answer is a JSON array of
     * users. Null when there is no answer or it can't be read.
     */
    static ArrayList<OnlineUserInfo> fetchUsers(Context context, String path, JSONObject object) {
        String url = (EditorResourceManager.getInstance().getActive() ? SERVER_URL
                : UserPrefs.getServerUrl(context)) + path;
        ArrayList<OnlineUserInfo> users = null;
        try {
            object.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            object.put("token", UserPrefs.getToken(context));
            String response = HttpClient.postJson(url, object.toString());
            if (TextUtils.isEmpty(response)) {
                LogUtils.error(" ******** response is null, something error !");
            } else {
                users = new Gson().fromJson(response, new TypeToken<ArrayList<OnlineUserInfo>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }
}
