/*
 * Fetches a user's profile counters and space details. getUserInfo builds a JSON body with the
 * platform string, the caller's token and the uid, posts it, and hands the reply to parseUserInfo,
 * which fills an OnlineUserInfo. The result is null whenever the reply is empty or cannot be fully
 * read, so callers must check for null. The constructor fixes the endpoint: the hard-coded address
 * while EditorResourceManager is active, otherwise the stored server URL plus the path.
 */
package com.prirara.finger.gp.api;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineUserInfoRequest {
  private static final String TAG = OnlineUserInfoRequest.class.getSimpleName();

  private static final String USER_INFO_PATH = "magic/getuserinfo";
  private static final String USER_INFO_URL = "http://203.0.113.5/magic/getuserinfo";
  private String url = "";
  private Context context;

  public OnlineUserInfoRequest(Context cx) {
    context = cx;
    if (EditorResourceManager.getInstance().getActive()) {
      url = USER_INFO_URL;
    } else {
      url = UserPrefs.getServerUrl(context) + USER_INFO_PATH;
    }
  }

  /**
   * The token comes from the caller rather than from UserPrefs, so any token can be used for the
   * lookup.
   */
  public OnlineUserInfo getUserInfo(String token, String uid) {
    OnlineUserInfo userInfo = null;

    String request = buildRequest(token, uid);
    String response = HttpClient.postJson(url, request);
    LogUtils.debug("getUserInfo---------post result:" + response);

    userInfo = parseUserInfo(response);

    return userInfo;
  }

  /**
   * A failed put is only printed, and the partly filled object is still serialised and sent.
   */
  private String buildRequest(String token, String uid) {
    JSONObject object = new JSONObject();
    try {
      object.put("platform", "magicfinger_android_" + AppUtils.getVersionName(context));
      object.put("token", token);
      object.put("uid", uid);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return object.toString();
  }

  /**
   * Every listed key is required, because getString and getInt throw when a key is absent or has
   * the wrong type. The broad catch then discards the whole object, so one missing counter yields
   * null.
   */
  private OnlineUserInfo parseUserInfo(String result) {
    OnlineUserInfo userInfo = null;
    try {
      if (result != null && !TextUtils.isEmpty(result)) {
        JSONObject object = new JSONObject(result);
        userInfo = new OnlineUserInfo();
        userInfo.isfollower = object.getString("isfollower");
        userInfo.sharecount = object.getInt("sharecount");
        userInfo.friendcount = object.getInt("friendcount");
        userInfo.followercount = object.getInt("followercount");
        userInfo.praisecount = object.getInt("praisecount");
        userInfo.fanscount = object.getInt("fanscount");
        userInfo.downloadcount = object.getInt("downloadcount");
        userInfo.magic_spaceimage = object.getString("magic_spaceimage");
        userInfo.magic_spacename = object.getString("magic_spacename");
        // Read as an int and stored as text, so a reply value of 3 becomes "3". A non-numeric
        // value fails the whole parse.
        userInfo.magic_spaceeffect = String.valueOf(object.getInt("magic_spaceeffect"));
      } else {
        userInfo = null;
        LogUtils.error(TAG + " ******** result is null! result:" + result);
      }
    } catch (Exception e) {
      userInfo = null;
      e.printStackTrace();
    }
    return userInfo;
  }
}
