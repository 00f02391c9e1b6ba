/*
 * Registers an account from a username and password, stores the returned token on success, and
 * reports the result to a Handler. The constructor fixes the endpoint, register sends the
 * platform, device ids and credentials, and handleResponse parses ret, msg and token. Because
 * token is read with getString, a reply without a token, even a failing one, goes to the catch and
 * sends no message. The empty-reply path also sends none.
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

public class SimpleRegisterRequest {
    private static final String registerSimpleUrl    = "http://192.168.5.222/userserver/registersimple";
    private static final String registerSimplePath   = "userserver/registersimple";

    private Handler handler;
    private int messageWhat;

    private String url = "";

    public SimpleRegisterRequest(Context context, Handler handler, int messageWhat){
        this.handler = handler;
        this.messageWhat = messageWhat;

        // The endpoint is fixed at construction. The stored server URL is concatenated with the
        // path directly, so it must end in a separator.
        if(EditorResourceManager.getInstance().getActive()) {
            url = registerSimpleUrl;
        }else{
            url = UserPrefs.getServerUrl(context) + registerSimplePath;
        }
    }

    public void register(Context context, String username, String password){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            jsonObject.put("imsi", AppUtils.getImsi(context));
            jsonObject.put("imei", AppUtils.getImei(context));
            jsonObject.put("username", username);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestData = jsonObject.toString();
        String response = HttpClient.post(url, requestData);
        handleResponse(context, response);
    }

    private void handleResponse(Context context, String response){
        if(TextUtils.isEmpty(response)){
            LogUtils.d(" ******** response is null, something error !");
        }else{
            try {
                JSONObject jsonObject = new JSONObject(response);
                int ret = jsonObject.getInt("ret");
                String msg = jsonObject.getString("msg");
                String token = jsonObject.getString("token");

                // The token is saved only when ret is 0. On any other code the returned token is
                // discarded and the previously stored one stays.
                if(ret == 0){
                    UserPrefs.saveToken(context, token);
                }

                sendResult(ret, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendResult(int state, String msg){
        // For example, {"ret":0,"msg":"ok","token":"t"} saves "t", then sends arg1 0 with obj
        // "ok".
        Message message = handler.obtainMessage(messageWhat, msg);
        message.arg1 = state;
        handler.sendMessage(message);
    }
}
