/*
 * Asks the server to send a verification code to a phone. sendSmsCode posts the login username,
 * the phone and a numeric type without any token, and handleResponse forwards the reply's ret and
 * msg to the Handler under the constructor's what code. The constructor picks the endpoint: the
 * fixed address while EditorResourceManager is active, otherwise the stored server URL plus the
 * path.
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

public class SmsCodeRequest {
  private static final String SMS_CODE_PATH = "userserver/sendyzm";
  private static final String SMS_CODE_URL = "http://203.0.113.5/userserver/sendyzm";
  private int what;
  private String url = "";
  private Handler handler;

  public SmsCodeRequest(Context cx, Handler handler, int what) {
    this.handler = handler;
    this.what = what;
    if (EditorResourceManager.getInstance().getActive()) {
      url = SMS_CODE_URL;
    } else {
      url = UserPrefs.getServerUrl(cx) + SMS_CODE_PATH;
    }
  }

  /**
   * type is sent as a JSON number exactly as given; nothing here checks its range.
   */
  public void sendSmsCode(Context cx, String loginUsername, String phone, int type) {
    JSONObject object = new JSONObject();
    try {
      object.put("platform", "magic_android_v" + AppUtils.getVersionName(cx));
      object.put("login_username", loginUsername);
      object.put("phone", phone);
      object.put("type", type);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String response = HttpClient.postJson(url, object.toString());
    handleResponse(response);
  }

  /**
   * Only a parsable reply with both ret and msg reaches the Handler. An empty reply or a missing
   * key is only logged or printed, and no message is sent.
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
   * arg1 holds the result code and obj the server's msg string.
   */
  private void sendResult(int ret, String msg) {
    Message message = handler.obtainMessage(what, msg);
    message.arg1 = ret;
    handler.sendMessage(message);
  }
}
