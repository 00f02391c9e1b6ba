/*
 * Logs in with a social account, saves the returned token and uid on success, and reports the
 * result code and text to a Handler. The constructor stores the account and fixes the endpoint.
 * login posts the account type with the openid as username and the unionid as password, and
 * handleResponse parses the reply. token and uid are optional in the reply, so a failing reply
 * without them still reaches the Handler, while an empty or unparseable reply sends no message.
 */
package com.prirara.finger.gp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prirara.finger.gp.bean.UserSocialAccountInfo;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLogin {

    private static final String loginUrl    = "http://192.168.5.222/userserver/login";
    private static final String loginPath   = "userserver/login";

    private Handler handler;
    private int messageWhat;
    private UserSocialAccountInfo account;

    private String url = "";

    public SocialLogin(Context context, Handler handler, int messageWhat, UserSocialAccountInfo account){
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.account = account;

        // The endpoint is chosen once here. The stored server URL and the path are joined with no
        // separator in between.
        if(EditorResourceManager.getInstance().getActive()) {
            url = loginUrl;
        }else{
            url = UserPrefs.getServerUrl(context) + loginPath;
        }
    }

    public void login(Context context){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            jsonObject.put("type", account.accountType.getValue());
            // The openid is sent as the username and the unionid as the password, so both must be
            // set on the account before login.
            jsonObject.put("username", account.openid);
            jsonObject.put("password", account.unionid);
            // The captcha fields are sent as empty strings on every call.
            jsonObject.put("captchakey", "");
            jsonObject.put("captchavalue", "");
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
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            int ret = jsonObject.getInt("ret");
            String msg = jsonObject.getString("msg");
            // optString yields an empty string for a missing key, so a ret of 0 without token or
            // uid overwrites the stored values with empty strings.
            String token = jsonObject.optString("token");
            String uid = jsonObject.optString("uid");

            // Both values are saved before sendResult is called, and only when ret is 0, so a
            // failed login keeps the previous token and uid.
            if(ret == 0){
                UserPrefs.saveToken(context, token);
                UserPrefs.saveUid(context, uid);
            }

            sendResult(ret, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendResult(int state, String msg){
        // obj is the server's msg text and arg1 its ret; no arg2 is set, so receivers should not
        // read a count here.
        Message message = handler.obtainMessage(messageWhat, msg);
        message.arg1 = state;
        handler.sendMessage(message);
    }
}
