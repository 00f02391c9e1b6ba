package com.prirara.finger.gp.net.comment;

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
 * Posts a comment, or a reply to one, on a share (type 0) or a moment (type 1). Runs on the
 * caller's thread; on success the handler gets msgWhat with the commented id as obj and ret as arg1.
 */
public class CommentPostTask {
    private static final String SHARE_COMMENT_PATH = "magic/comment";
    private static final String MOMENT_COMMENT_PATH = "magic/commentmoments";
    private static final String HOST_URL = "http://192.168.5.222/";

    private Context context;
    private Handler handler;
    private int messageWhat;
    private String url;

    public CommentPostTask(Context context, int type, Handler handler, int msgWhat) {
        this.context = context;
        this.handler = handler;
        this.messageWhat = msgWhat;

        String path = type == 1 ? MOMENT_COMMENT_PATH : SHARE_COMMENT_PATH;
        if (EditorResourceManager.getInstance().getActive()) {
            url = HOST_URL + path;
        } else {
            url = UserPrefs.getServerUrl(context) + path;
        }
    }

    /**
     * recvUid and commentId name the comment replied to; both are empty for a plain comment.
     */
    public void postComment(String id, String recvUid, String commentId, String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", "magic_android_v" + AppUtils.getVersion(context));
            jsonObject.put("token", UserPrefs.getToken(context));
            jsonObject.put("id", id);
            jsonObject.put("recvuid", recvUid);
            jsonObject.put("commentid", commentId);
            jsonObject.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = HttpClient.post(url, jsonObject.toString());
        if (TextUtils.isEmpty(result)) {
            LogUtils.e(" ******** post comment response is null, something error !");
            return;
        }
        try {
            int ret = new JSONObject(result).getInt("ret");
            if (ret == 0) {
                Message msg = handler.obtainMessage(messageWhat, id);
                msg.arg1 = ret;
                handler.sendMessage(msg);
            } else {
                LogUtils.e(" ******** post comment refused: " + result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
