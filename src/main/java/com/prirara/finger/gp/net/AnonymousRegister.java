/*
 * Registers the device anonymously with the server and hands the resulting token to the caller's
 * Handler. The constructor fixes the endpoint. register then builds a JSON body of app version,
 * app key and device identifiers, posts it with HttpClient.post and passes the returned string to
 * handleResponse. Because register waits for the post's returned string, the whole exchange runs
 * on the calling thread. Only a reply with ret 0 produces a Handler message, and the token is
 * stored in UserPrefs before it is sent.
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

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AnonymousRegister {

    private static final String REGISTER_PATH = "userserver/anoymousregister";
    private static final String REGISTER_URL = "http://192.168.5.222/" + REGISTER_PATH;

    private String url = "";
    private int messageWhat;

    private Handler handler;

    public AnonymousRegister(Context context, Handler handler, int msgWhat) {
        this.handler = handler;
        this.messageWhat = msgWhat;

        // The endpoint is chosen once per instance: REGISTER_URL while EditorResourceManager
        // reports active, otherwise the server URL saved in UserPrefs with REGISTER_PATH appended.
        if (EditorResourceManager.getInstance().getActive())
            url = REGISTER_URL;
        else
            url = UserPrefs.getServerUrl(context) + REGISTER_PATH;
    }

    public void register(Context context) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("platform",    "magic_android_v" + AppUtils.getVersion(context));
            jsonObject.put("appkey",      AppUtils.getMetaData(context, "MAGIC_APPKEY"));
            jsonObject.put("android_id",  AppUtils.getAndroidId(context));
            jsonObject.put("imei",        AppUtils.getImei(context));
            jsonObject.put("imsi",        AppUtils.getImsi(context));

            try {
                // getBytes() encodes with the platform default charset and the bytes are then
                // decoded as UTF-8; an encoding failure only leaves the device field out.
                jsonObject.put("device", new String(EditorResourceManager.DEVICE_INFO.getBytes(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException above stops filling the body, but the partly filled object is still
        // posted here.
        String postBody = jsonObject.toString();
        String result = HttpClient.post(url, postBody);

        handleResponse(context, result);
    }

    private void handleResponse(Context context, String result) {

        if (TextUtils.isEmpty(result)) {
            LogUtils.e(" ******** response is null, something error !");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            int ret = jsonObject.getInt("ret");
            // token is read before ret is checked, so a reply without "token" ends in the
            // JSONException whatever ret is, and no status line is logged.
            String token = jsonObject.getString("token");

            if (ret == 0) {
                LogUtils.d("---Register Success!");
                UserPrefs.saveToken(context, token);
                // On success what is msgWhat and obj is the token; ret 1 or 2 only log, and any
                // other ret value does nothing.
                Message message = handler.obtainMessage(messageWhat);
                message.obj = token;
                handler.sendMessage(message);
            } else if(ret == 1){
                LogUtils.d("---Register Fail!");
            }else if(ret == 2){
                LogUtils.d("---Parameters have errors!");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
