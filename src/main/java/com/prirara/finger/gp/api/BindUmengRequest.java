/*
 * Registers a key for the logged-in user by posting the stored token and the given key as JSON;
 * the outcome is only logged and nothing reaches the caller. The constructor picks the endpoint:
 * the fixed address while EditorResourceManager is active, otherwise the stored server URL plus
 * the path.
 */
package com.prirara.finger.gp.api;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class BindUmengRequest {
  private static final String UMENG_PATH = "magic/bindumeng";
  private static final String UMENG_URL = "http://203.0.113.5/magic/bindumeng";
  private String url = "";

  public BindUmengRequest(Context cx) {
    if (EditorResourceManager.getInstance().getActive()) {
      url = UMENG_URL;
    } else {
      url = UserPrefs.getServerUrl(cx) + UMENG_PATH;
    }
  }

  public void bindUmeng(Context cx, String umengKey) {
    JSONObject object = new JSONObject();
    try {
      object.put("token", UserPrefs.getToken(cx));
      object.put("umeng_key", umengKey);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String response = HttpClient.postJson(url, object.toString());
    handleBindResponse(response);
  }

  /**
   * An empty reply returns early. A nonzero ret is logged, and unparseable JSON is only printed,
   * so failures never surface to bindUmeng's caller.
   */
  private void handleBindResponse(String response) {
    if (TextUtils.isEmpty(response)) {
      LogUtils.error(" *****postBindUmeng response is null, something error !");
      return;
    }
    try {
      JSONObject object = new JSONObject(response);
      int ret = object.getInt("ret");
      if (ret != 0) {
        LogUtils.error(" *****postBindUmeng have something error !");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
