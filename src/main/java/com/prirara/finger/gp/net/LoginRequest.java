/*
 * Performs an anonymous login by posting a JSON body with the platform string and the given token
 * to the user server, then logs the outcome according to the ret code. The URL is chosen once in
 * the constructor, from the stored server URL or the fixed constant when the editor manager is
 * active. Nothing is returned or stored, so callers cannot tell success from failure.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest {

    private String loginUrl = "";
    private static final String LOGIN_PATH = "userserver/anoymouslogin";
    private static final String LOGIN_REGISTER_URL = "http://192.168.5.222/userserver/anoymousregister";

    public LoginRequest(Context context) {
        if (EditorResourceManager.getInstance().getActive()) {
            loginUrl = LOGIN_REGISTER_URL;
        } else {
            String baseUrl = UserPrefs.getServerUrl(context);
            loginUrl = baseUrl + LOGIN_PATH;
        }
    }
    /**
     * Makes the HTTP call synchronously on the caller's thread, so it must be called from a
     * background thread.
     */
    public void login(Context context, String token) {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = HttpClient.postJson(loginUrl, params.toString());
        handleResponse(result);
    }

    private void handleResponse(String result) {
        // An empty response is only logged.
        if (TextUtils.isEmpty(result)) {
            LogUtils.debug(" ******** response is null, something error !");
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            // A reply without ret throws JSONException, which is caught. Codes other than 0 to 3
            // log nothing.
            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                LogUtils.info("---Login Success!");
            } else if (ret == 1) {
                LogUtils.info("---Login Fail!");
            }else if (ret == 2) {
                LogUtils.info("---Parameters have errors!");
            }else if (ret == 3) {
                LogUtils.info("---token is invalid!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
