/*
 * Logs in with a username and password. On a ret of "0", handleResponse stores the returned token
 * and uid in UserPrefs before notifying the Handler, so the receiver can already read the new
 * session. sendResult converts ret to an int in arg1, using -1 when ret is empty, and passes msg
 * as obj. The constructor fixes the endpoint: the hard-coded address while EditorResourceManager
 * is active, otherwise the stored server URL plus the path.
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

public class SimpleLoginRequest {
  private static final String LOGIN_PATH = "userserver/loginsimple";
  private static final String LOGIN_URL = "http://203.0.113.5/userserver/loginsimple";

  private String url = "";
  private Handler handler;
  private int what;

  public SimpleLoginRequest (Context cx, Handler handler, int what) {
    this.handler = handler;
    this.what = what;
    if (EditorResourceManager.getInstance().getActive()) {
      url = LOGIN_URL;
    } else {
      url = UserPrefs.getServerUrl(cx) + LOGIN_PATH;
    }
  }

  public void login(Context cx, String userName, String password) {
    JSONObject object = new JSONObject();
    try {
      object.put("platform", "magic_android_v" + AppUtils.getVersionName(cx));
      object.put("username", userName);
      object.put("password", password);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String response = HttpClient.postJson(url, object.toString());
    handleResponse(cx, response);
  }

  /**
   * Keys are read in the order msg, ret, token, uid, and the first missing one stops the sequence
   * while earlier values are kept. Example: a reply {"msg":"bad","ret":"1"} keeps msg and ret,
   * leaves token "", stores nothing and sends arg1 = 1.
   */
  private void handleResponse(Context cx, String response) {
    if (TextUtils.isEmpty(response)) {
      LogUtils.error(" ******** response is null, something error !");
      sendResult("", "");
      return;
    }
    String ret = "", msg = "", uid = "", token = "";
    try {
      JSONObject object = new JSONObject(response);
      msg = object.getString("msg");
      ret = object.getString("ret");
      token = object.getString("token");
      uid = object.getString("uid");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // A successful login stores the session
    if (ret.equals("0")) {
      UserPrefs.setToken(cx, token);
      UserPrefs.setUid(cx, uid);
    }
    sendResult(ret, msg);
  }

  /**
   * An empty ret, from an empty reply or a missing msg or ret key, gives arg1 = -1. A non-numeric
   * ret makes Integer.parseInt throw NumberFormatException, which is not caught here.
   */
  private void sendResult(String ret, String msg) {
    Message message = handler.obtainMessage(what, msg);
    if (!ret.isEmpty() && ret.length() > 0) {
      message.arg1 = Integer.parseInt(ret);
    } else {
      message.arg1 = -1;
    }
    handler.sendMessage(message);
  }
}
