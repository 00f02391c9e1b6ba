/*
 * Changes a share's public flag by POSTing shareid and the public value, then reports the server's
 * ret and msg to a Handler. The constructor fixes the base URL and the message code.
 * updateWallpaper builds and posts the body, handleResponse parses the reply, and notifyResult
 * sends one message per call. The code -1 with an empty text stands for a missing or unparseable
 * reply.
 */
package com.prirara.finger.gp.net.api;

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

public class UpdateWallpaperApi {

    private static final String UPDATE_PATH = "magic/updatewallpaper";
    private static final String UPDATE_URL = "http://192.168.5.222/magic/updatewallpaper";

    private Handler handler;
    private int messageWhat;
    private String baseUrl = "";

    /**
     * The context is used only to pick the base URL and is not kept; updateWallpaper takes its own
     * context.
     */
    public UpdateWallpaperApi(Context context, Handler handler, int what) {
        this.handler = handler;
        this.messageWhat = what;
        if (EditorResourceManager.getInstance().getActive()) {
            baseUrl = UPDATE_URL;
        } else {
            baseUrl = UserPrefs.getServerUrl(context) + UPDATE_PATH;
        }
    }

    /**
     * pub is sent as given under the key "public"; no range is checked here.
     */
    public void updateWallpaper(Context context, String shareID, int pub) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            jo.put("token", UserPrefs.getToken(context));
            jo.put("shareid", shareID);
            jo.put("public", pub);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = HttpClient.post(baseUrl, jo.toString());
        handleResponse(result);
    }

    private void handleResponse(String res) {
        // TextUtils.isEmpty covers both null and "", so one check handles a missing reply.
        if (TextUtils.isEmpty(res)) {
            LogUtils.error(" ******** response is null, something error !");
            notifyResult(-1, "");
            return;
        }
        try {
            JSONObject jo = new JSONObject(res);
            int ret = jo.getInt("ret");
            String msg = jo.getString("msg");
            notifyResult(ret, msg);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(-1, "");
        }
    }

    private void notifyResult(int resultCode, String message) {
        // obj carries the server text and arg1 the ret code.
        Message msg = handler.obtainMessage(messageWhat, message);
        msg.arg1 = resultCode;
        handler.sendMessage(msg);
    }
}
