/*
 * follow posts the uid with type 1 or 0, taken from the add flag fixed at construction.
 * handleResponse then sends exactly one message to the handler on every path, success or failure,
 * so the caller always hears back. Both run on the caller's thread, and the handler's looper
 * delivers the message.
 */
package com.prirara.finger.gp.net.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follows a user, or stops following one, for the logged-in user. The handler gets ret in arg1
 * (0 on success) and the server's msg in obj.
 */
public class FollowUserRequest {
    private static final String FOLLOW_PATH = "magic/follow";
    private static final String FOLLOW_URL = "http://203.0.113.5/magic/follow";

    private Context context;
    private boolean add;
    private Handler handler;
    private int what;
    private String url = "";

    /**
     * The add flag is fixed per instance, so switching between following and unfollowing needs a
     * new request object.
     */
    public FollowUserRequest(Context context, boolean add, Handler handler, int what) {
        this.context = context;
        this.add = add;
        this.handler = handler;
        this.what = what;
        if (EditorResourceManager.getInstance().getActive()) {
            url = FOLLOW_URL;
        } else {
            url = UserPrefs.getServerUrl(context) + FOLLOW_PATH;
        }
    }

    public void follow(String uid) {
        JSONObject object = new JSONObject();
        try {
            object.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            object.put("token", UserPrefs.getToken(context));
            object.put("uid", uid);
            // 1 follows, 0 stops following
            object.put("type", add ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handleResponse(HttpClient.postJson(url, object.toString()));
    }

    private void handleResponse(String response) {
        // These defaults are what the handler sees when the answer is empty or can't be parsed:
        // arg1 -1 and an empty message.
        int ret = -1;
        String msg = "";
        if (TextUtils.isEmpty(response)) {
            LogUtils.error(" ******** response is null, something error !");
        } else {
            try {
                JSONObject object = new JSONObject(response);
                // ret is stored before msg is read, so an answer with "ret" but no "msg" reaches
                // the handler with the real ret and an empty message.
                ret = object.getInt("ret");
                msg = object.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sent on every path, so the handler has to treat arg1 -1 as a failure with no server
        // answer.
        Message message = handler.obtainMessage(what, msg);
        message.arg1 = ret;
        handler.sendMessage(message);
    }
}
