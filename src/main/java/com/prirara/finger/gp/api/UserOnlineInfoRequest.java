/*
 * Fetches profile data from one endpoint in two ways. getSelfInfo sends the stored token, and
 * getUserInfoByUid sends a uid with an empty token. parseResult deserialises the reply with Gson
 * into OnlineUserInfoResult and returns its userinfo member, or null when the reply is empty or
 * cannot be parsed. Both path constants end with "?", so the posted URL ends with a bare question
 * mark. The constructor chooses the hard-coded address while EditorResourceManager is active,
 * otherwise the stored server URL plus the path.
 */
package com.prirara.finger.gp.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.bean.OnlineUserInfoResult;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOnlineInfoRequest {
  private static final String TAG = UserOnlineInfoRequest.class.getSimpleName();

  private static final String USER_SERVER_INFO_PATH = "userserver/getuserinfo?";
  private static final String USER_SERVER_INFO_URL = "http://203.0.113.5/userserver/getuserinfo?";
  private String url = "";

  public UserOnlineInfoRequest(Context context) {
    if (EditorResourceManager.getInstance().getActive()) {
      url = USER_SERVER_INFO_URL;
    } else {
      url = UserPrefs.getServerUrl(context) + USER_SERVER_INFO_PATH;
    }
  }

  /**
   * The account is identified only by the stored token, and no uid is sent.
   */
  public OnlineUserInfo getSelfInfo(Context cx) {
    JSONObject object = new JSONObject();
    try {
      object.put("platform", "magic_android_v" + AppUtils.getVersionName(cx));
      object.put("token", UserPrefs.getToken(cx));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String response = HttpClient.postJson(url, object.toString());
    OnlineUserInfo userInfo = parseResult(response);
    return userInfo;
  }

  /**
   * The token is sent as an empty string, so the lookup does not carry the stored session.
   */
  public OnlineUserInfo getUserInfoByUid(Context cx, String uid) {
    JSONObject object = new JSONObject();
    try {
      object.put("platform", "magic_android_v" + AppUtils.getVersionName(cx));
      object.put("uid", uid);
      object.put("token", "");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String response = HttpClient.postJson(url, object.toString());
    OnlineUserInfo userInfo = parseResult(response);
    return userInfo;
  }

  /**
   * A parse exception is printed and leaves result null, which is then logged. A reply that parses
   * but has no userinfo returns null without any log line.
   */
  private OnlineUserInfo parseResult(String response) {
    OnlineUserInfo userInfo = null;
    if (!TextUtils.isEmpty(response)) {
      OnlineUserInfoResult result = null;
      try {
        result = new Gson().fromJson(response, OnlineUserInfoResult.class);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (result == null) {
        Log.e(TAG, " ******** UserOnlineInfoResult is null, Json parse error ! **** result:" + response);
      } else {
        userInfo = result.userinfo;
      }
    }
    return userInfo;
  }
}
