/*
 * Asks the server to delete one shared moment, identified by its share id, and reports the
 * server's ret code through a Handler. The constructor fixes the endpoint. deleteMoments sends the
 * app version, saved token and share id as JSON with HttpClient.post on the calling thread, and
 * handleResponse turns the reply into a message carrying only ret.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentDeleter {
    private static final String DELETE_PATH  = "magic/deletemoments";
    private static final String DELETE_URL   = "http://192.168.5.222/" + DELETE_PATH;

    private Context context;
    private String url = "";

    private int messageWhat;

    private Handler handler;

    public MomentDeleter(Context context, Handler handler, int msgWhat) {
        this.context = context;
        this.handler = handler;
        this.messageWhat = msgWhat;

        // While EditorResourceManager is active the fixed DELETE_URL is used; otherwise
        // DELETE_PATH is appended to the server URL saved in UserPrefs.
        if(EditorResourceManager.getInstance().getActive())
            url = DELETE_URL;
        else
            url = UserPrefs.getServerUrl(this.context) + DELETE_PATH;
    }

    public void deleteMoments(String shareId) {

        JSONObject jsonObject = new JSONObject();

        try {
            String devicePlatform = "magic_android_v" + AppUtils.getVersion(context);
            String token = UserPrefs.getToken(context);

            jsonObject.put("platform", devicePlatform);
            jsonObject.put("token", token);
            jsonObject.put("shareid", shareId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After a JSONException while filling, the partly filled body is still posted.
        String postBody = jsonObject.toString();
        String result = HttpClient.post(url, postBody);

        handleResponse(result);
    }

    private void handleResponse(String result) {

        // An empty or null reply produces no handler message, so a caller waiting on msgWhat gets
        // nothing in this case.
        if (TextUtils.isEmpty(result)) {
            LogUtils.e(" ******** response is null, something error !");
            return;
        }

        // An unparsable result, or one without "ret", ends in the caught JSONException,
        // so no message reaches the handler.
        try {
            JSONObject jsonObject = new JSONObject(result);

            int ret = jsonObject.getInt("ret");

            sendResult(ret);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendResult(int result) {
        // The message carries ret in arg1 and leaves obj unset.
        Message msg = handler.obtainMessage(messageWhat);
        msg.arg1 = result;
        handler.sendMessage(msg);
    }
}
