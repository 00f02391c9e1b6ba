/*
 * Posts a praise action for a moment with the stored token. It returns the result code, the server
 * text and the updated praise count to a Handler under a single message code. The constructor
 * fixes the endpoint, and praise builds the body from the moment id and op and posts it.
 * handleResponse then reads ret, msg and praise_num, and sendResult packs them into arg1, obj and
 * arg2.
 */
package com.prirara.finger.gp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class PraiseRequest {

    private static final String praiseUrl = "http://192.168.5.222/magic/praise";
    private static final String praisePath = "magic/praise";

    private String url = "";

    private Handler handler;
    private int messageWhat;

    public PraiseRequest(Context context, Handler handler, int messageWhat){
        this.handler = handler;
        this.messageWhat = messageWhat;

        // The endpoint is fixed at construction. The base URL from UserPrefs is joined to the path
        // without an added separator.
        if(EditorResourceManager.getInstance().getActive()) {
            url = praiseUrl;
        }else{
            url = UserPrefs.getServerUrl(context) + praisePath;
        }
    }

    public void praise(Context context, String momentid, int op){
        JSONObject jsonObject = new JSONObject();
        try {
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
            // An empty or null reply is reported as state -1, with an empty string as obj and a
            // count of 0.
            sendResult(-1, "", 0);
        }else{
            try {
                JSONObject jsonObject = new JSONObject(response);
                int ret = jsonObject.getInt("ret");
                String msg = jsonObject.getString("msg");
                // All three keys use the throwing getters, so a reply lacking praise_num goes to
                // the catch below, which sends no message.
                int praiseNum = jsonObject.getInt("praise_num");

                sendResult(ret, msg, praiseNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendResult(int state, String msg, int praisenum){
        // For example, {"ret":0,"msg":"ok","praise_num":12} arrives as arg1 0, obj "ok", arg2 12.
        Message message = handler.obtainMessage(messageWhat, msg);
        message.arg1 = state;
        message.arg2 = praisenum;
        handler.sendMessage(message);
    }
}
