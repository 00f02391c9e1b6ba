/*
 * Posts platform and token as JSON to a path fixed at construction and parses a bare JSON array of
 * MomentCommentInfo. The protected constructor lets a subclass run the same request and parsing
 * against another path.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirara.finger.gp.bean.MomentCommentInfo;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the comments that others wrote on the moments of the user of the stored token. Blocking:
 * call it off the main thread.
 */
public class MomentCommentRequest {

    private static final String COMMENT_PATH = "magic/getmomentcomment";

    /**
     * Protected so a subclass reusing fetchMyComments sees the same context and endpoint.
     */
    protected Context context;
    protected String url;

    public MomentCommentRequest(Context context) {
        this(context, COMMENT_PATH);
    }

    protected MomentCommentRequest(Context context, String path) {
        this.context = context;
        // The server URL is read once here, so a later change to the stored URL does not affect
        // this instance.
        url = UserPrefs.getServerUrl(context) + path;
    }

    /** The comments, newest first; null on any error. */
    public ArrayList<MomentCommentInfo> fetchMyComments() {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            params.put("token", UserPrefs.getToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // postJson always sends application/json, whatever the body looks like.
        String response = HttpClient.postJson(url, params.toString());
        ArrayList<MomentCommentInfo> list = null;
        try {
            // Only an answer starting with "[" is parsed; an object such as an error with ret is
            // logged and gives null, as an empty answer does.
            if (!TextUtils.isEmpty(response) && response.trim().startsWith("[")) {
                // A Gson parse failure lands in the catch and also leaves the list null.
                list = new Gson().fromJson(response, new TypeToken<ArrayList<MomentCommentInfo>>() {
                }.getType());
            } else {
                LogUtils.error("MomentCommentRequest failed: " + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
