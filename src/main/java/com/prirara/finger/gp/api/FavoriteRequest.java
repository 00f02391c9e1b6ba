/*
 * Posts a favorite or unfavorite action for a moment to the server and reports the outcome to a
 * caller-supplied Handler. The constructor fixes the endpoint once, favorite builds and posts the
 * JSON body, and handleResponse turns the reply into a Message whose arg1 is the result code and
 * arg2 the returned favorite count. Both the empty-reply path and the malformed-reply path still
 * send a message, with code -1, a null text and a count of 0.
 */
package com.prirara.finger.gp.api;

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

public class FavoriteRequest {

    private static final String favoriteUrl = "http://192.168.5.222/magic/favorite";
    private static final String favoritePath = "magic/favorite";

    private Handler handler;
    private int messageWhat;

    private String url = "";

    public FavoriteRequest(Context context, Handler handler, int messageWhat){
        this.handler = handler;
        this.messageWhat = messageWhat;

        // The endpoint is chosen once here, so later changes to the active flag or the stored
        // server URL do not affect this instance. The path is appended with no separator, so the
        // stored base URL needs its own trailing slash.
        if(EditorResourceManager.getInstance().getActive()) {
            url = favoriteUrl;
        }else{
            url = UserPrefs.getServerUrl(context) + favoritePath;
        }
    }

    public void favorite(Context context, String momentid, int op){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            jsonObject.put("token", UserPrefs.getToken(context));
            jsonObject.put("id", momentid);
            jsonObject.put("type", op);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestData = jsonObject.toString();

        String response = HttpClient.post(url, requestData);
        handleResponse(response);
    }

    private void handleResponse(String response){
        if(TextUtils.isEmpty(response)){
            LogUtils.d(" ******** response is null, something error !");
            // An empty or null reply gives arg1 -1 and a null obj, so the receiver tells this case
            // apart only by the code.
            sendResult(-1, null, 0);
        }else{
            try {
                JSONObject jsonObject = new JSONObject(response);
                // "ret" and "msg" are required, and a missing one makes the getter throw into the
                // catch below, which reports -1. "favoritecnt" is optional, and optInt yields 0
                // when it is absent.
                int ret = jsonObject.getInt("ret");
                String msg = jsonObject.getString("msg");
                int count = jsonObject.optInt("favoritecnt");

                sendResult(ret, msg, count);
            } catch (JSONException e) {
                e.printStackTrace();
                sendResult(-1, null, 0);
            }
        }
    }

    private void sendResult(int state, String msg, int count){
        // obtainMessage puts messageWhat in what and the text in obj. For example,
        // {"ret":0,"msg":"ok","favoritecnt":3} arrives as arg1 0, obj "ok", arg2 3.
        Message message = handler.obtainMessage(messageWhat, msg);
        message.arg1 = state;
        message.arg2 = count;
        handler.sendMessage(message);
    }

}
