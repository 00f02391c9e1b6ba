/*
 * Updates one profile field per request. The field id given to the constructor selects which
 * values of OnlineUserInfo go into an inner userinfo object, which is wrapped with the platform
 * string and token and posted. The reply's ret and msg go to the Handler, with arg2 set to the
 * same field id so the receiver can tell which edit the result belongs to. The constructor fixes
 * the endpoint: the hard-coded address while EditorResourceManager is active, otherwise the stored
 * server URL plus the path.
 */
package com.prirara.finger.gp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUpdateRequest {
  private static final String INFO_UPDATE_PATH = "userserver/modifyuserinfov2";
  private static final String INFO_UPDATE_URL = "http://203.0.113.5/userserver/modifyuserinfov2";
  private Handler handler;
  /**
   * Fixed per instance, so updating a different field needs a new request object.
   */
  private int field;
  private String url = "";
  private int what;

  public UserInfoUpdateRequest(Context cx, Handler handler, int field, int what) {
    this.handler = handler;
    this.field = field;
    this.what = what;
    if (EditorResourceManager.getInstance().getActive()) {
      url = INFO_UPDATE_URL;
    } else {
      url = UserPrefs.getServerUrl(cx) + INFO_UPDATE_PATH;
    }
  }

  /**
   * The zone-name layout and toolbar_title both send magic_spacename, and the region layout sends
   * three keys. An id matching no case adds no field-specific key.
   */
  public void updateUserInfo(Context cx, OnlineUserInfo userInfo) {
    JSONObject allObject = new JSONObject();
    JSONObject dataObject = new JSONObject();
    try {
      // field is the id of the edited layout, -1 for the space image
      switch (field) {
        case R.id.user_center_zonename_layout:
        case R.id.toolbar_title:
          dataObject.put("magic_spacename", userInfo.magic_spacename);
          break;
        case R.id.user_center_region_layout:
          dataObject.put("province", userInfo.province);
          dataObject.put("city", userInfo.city);
          dataObject.put("region", userInfo.region);
          break;
        case R.id.user_center_constellation_layout:
          dataObject.put("constellation", userInfo.constellation);
          break;
        case R.id.user_center_interest_layout:
          dataObject.put("hobby", userInfo.hobby);
          break;
        case R.id.user_center_occupation_layout:
          dataObject.put("occupation", userInfo.occupation);
          break;
        case R.id.user_center_wechat_layout:
          dataObject.put("wx", userInfo.wx);
          break;
        case R.id.user_center_qq_layout:
          dataObject.put("qq", userInfo.qq);
          break;
        case R.id.user_center_school_layout:
          dataObject.put("school", userInfo.school);
          break;
        case R.id.user_center_birthday_layout:
          dataObject.put("birth", userInfo.birth);
          break;
        case R.id.user_center_sex_layout:
          dataObject.put("sex", userInfo.sex);
          break;
        case R.id.user_center_signature_layout:
          dataObject.put("sign", userInfo.sign);
          break;
        case R.id.user_center_username_layout:
          dataObject.put("nick", userInfo.nick);
          break;
        case -1:
          dataObject.put("magic_spaceimage", userInfo.magic_spaceimage);
          break;
      }
      // magic_spaceeffect is added whatever the field. A value such as "" or null makes
      // Integer.valueOf throw NumberFormatException; that is caught, so the key is dropped and the
      // rest is still sent.
      try {
        dataObject.put("magic_spaceeffect", Integer.valueOf(userInfo.magic_spaceeffect));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
      allObject.put("platform", "magic_android_v" + AppUtils.getVersionName(cx));
      allObject.put("token", UserPrefs.getToken(cx));
      // The posted body has the shape {"platform":…,"token":…,"userinfo":{…}}.
      allObject.put("userinfo", dataObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String response = HttpClient.postJson(url, allObject.toString());
    handleResponse(response);
  }

  /**
   * An empty reply or one missing ret or msg sends nothing to the Handler.
   */
  private void handleResponse(String response) {
    if (TextUtils.isEmpty(response)) {
      LogUtils.error(" ******** response is null, something error !");
      return;
    }
    int ret;
    String msg;
    try {
      JSONObject object = new JSONObject(response);
      ret = object.getInt("ret");
      msg = object.getString("msg");
      sendResult(ret, msg);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * arg2 echoes the field id from the constructor. For a space-image update the receiver sees -1.
   */
  private void sendResult(int ret, String msg) {
    Message message = handler.obtainMessage(what, msg);
    message.arg1 = ret;
    message.arg2 = field;
    handler.sendMessage(message);
  }
}
