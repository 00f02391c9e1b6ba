/*
 * Builds a JSON body with platform, token, target id, page and PAGE_SIZE, posts it to a comment
 * path chosen in the constructor, and maps an accepted answer into OnlineCommentInfoResult with
 * Gson. The host is fixed at construction: the constant host while EditorResourceManager reports
 * active, otherwise the server URL from UserPrefs. A later change to either does not reach an
 * existing loader.
 */
package com.prirara.finger.gp.net.comment;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prirara.finger.gp.bean.OnlineCommentInfoResult;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the comments on a share (type 0) or a moment (type 1), newest first. Runs on
 * the caller's thread.
 */
public class CommentListLoader {
    public static final int PAGE_SIZE = 10;

    private static final String SHARE_COMMENTS_PATH = "magic/getcomment";
    private static final String MOMENT_COMMENTS_PATH = "magic/getcommentmoments";
    private static final String HOST_URL = "http://192.168.5.222/";

    private Context context;
    private String url;

    public CommentListLoader(Context context, int type) {
        this.context = context;

        // Any type other than 1 falls back to share comments, so an unexpected type still reads
        // share comments.
        String path = type == 1 ? MOMENT_COMMENTS_PATH : SHARE_COMMENTS_PATH;
        if (EditorResourceManager.getInstance().getActive()) {
            url = HOST_URL + path;
        } else {
            url = UserPrefs.getServerUrl(context) + path;
        }
    }

    /**
     * Returns the page with its "more" flag, or null when the request fails or is refused.
     */
    public OnlineCommentInfoResult requestComments(String id, int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", "magic_android_v" + AppUtils.getVersion(context));
            jsonObject.put("token", UserPrefs.getToken(context));
            jsonObject.put("id", id);
            jsonObject.put("page", page);
            jsonObject.put("count", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = HttpClient.post(url, jsonObject.toString());
        // A null or empty answer returns null, and the log tells it apart from a refusal.
        if (TextUtils.isEmpty(result)) {
            LogUtils.e(" ******** comments response is null, something error !");
            return null;
        }
        try {
            // getInt throws when "ret" is missing or not a number, and the catch below then
            // returns null, just as for a refusal.
            if (new JSONObject(result).getInt("ret") != 0) {
                LogUtils.e(" ******** comments refused: " + result);
                return null;
            }
            return new Gson().fromJson(result, OnlineCommentInfoResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception while parsing the answer or mapping it with Gson.
        return null;
    }
}
