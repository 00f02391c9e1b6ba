/*
 * Sends a top request for one share ID by POST and reports the server's ret code and msg to a
 * Handler. The constructor stores the handler, the message code and the base URL. requestTop
 * builds the body and posts it, handleResponse reads ret and msg, and notifyResult sends the
 * message. Each path through handleResponse sends exactly one message; -1 with an empty text means
 * there was no reply or it could not be parsed.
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

public class TopWallpaperApi {

    private static final String TOP_PATH = "magic/top";
    private static final String TOP_URL = "http://192.168.5.222/magic/top";

    private Context context;
    private Handler handler;
    private int messageWhat;
    private String baseUrl = "";

    /**
     * what becomes Message.what for every result, so the caller's Handler can tell this reply
     * apart from others.
     */
    public TopWallpaperApi(Context context, Handler handler, int what) {
        this.context = context;
        this.handler = handler;
        this.messageWhat = what;
        if (EditorResourceManager.getInstance().getActive()) {
            baseUrl = TOP_URL;
        } else {
            baseUrl = UserPrefs.getServerUrl(this.context) + TOP_PATH;
        }
    }

    /**
     * The result is delivered only through the handler, after the POST returns on the calling
     * thread.
     */
    public void requestTop(String shareID) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            jo.put("token", UserPrefs.getToken(context));
            jo.put("shareid", shareID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = HttpClient.post(baseUrl, jo.toString());
        handleResponse(result);
    }

    private void handleResponse(String result) {
        // A null or empty reply is reported as -1 with an empty message.
        if (null == result || TextUtils.isEmpty(result)) {
            LogUtils.error(" ******** response is null, something error !");
            notifyResult(-1, "");
            return;
        }
        try {
            JSONObject jo = new JSONObject(result);
            // getInt and getString throw when ret or msg is missing; the catch then also reports
            // -1.
            int code = jo.getInt("ret");
            String message = jo.getString("msg");
            notifyResult(code, message);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(-1, "");
        }
    }

    private void notifyResult(int resultCode, String message) {
        // The server message travels as obj and the code as arg1.
        Message msg = handler.obtainMessage(messageWhat, message);
        msg.arg1 = resultCode;
        handler.sendMessage(msg);
    }
}
