/*
 * Fetches one page of a user's posts. getUserMoments builds a JSON body with the platform string,
 * the stored token, the uid, the page and the fixed count PAGE_SIZE, posts it, and passes the
 * reply to parseMoments. parseMoments reads it with Gson as a JSON array of CommunicationInfo. The
 * constructor picks the endpoint: the fixed address while EditorResourceManager is active,
 * otherwise the stored server URL plus the path.
 */
package com.prirara.finger.gp.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirara.finger.gp.bean.CommunicationInfo;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMomentsRequest {
  private static final String TAG = UserMomentsRequest.class.getSimpleName();

  private static final String MOMENTS_PATH = "magic/getusermoments";
  private static final String MOMENTS_URL = "http://203.0.113.5/magic/getusermoments";
  /**
   * Number of posts requested per page. buildRequest always sends this, and callers cannot choose
   * another size.
   */
  public static final int PAGE_SIZE = 12;
  private String url;
  private Context context;

  public UserMomentsRequest(Context cx) {
    context = cx;
    if (EditorResourceManager.getInstance().getActive()) {
      url = MOMENTS_URL;
    } else {
      url = UserPrefs.getServerUrl(context) + MOMENTS_PATH;
    }
  }

  /**
   * The page is passed through unchanged, and callers must handle null as well as an empty list.
   */
  public ArrayList<CommunicationInfo> getUserMoments(String uid, int page) {
    ArrayList<CommunicationInfo> usersMoments = null;

    String request = buildRequest(uid, page);
    String response = HttpClient.postJson(url, request);
    LogUtils.debug("getUserMoments-----result-:" + response);
    usersMoments = parseMoments(response);

    return usersMoments;
  }

  /**
   * A failed put is only printed, and the partly filled object is still serialised and sent.
   */
  private String buildRequest(String uid, int page) {
    JSONObject object = new JSONObject();
    try {
      object.put("platform", "magicfinger_android_" + AppUtils.getVersionName(context));
      object.put("token", UserPrefs.getToken(context));
      object.put("uid", uid);
      object.put("page", page);
      object.put("count", PAGE_SIZE);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return object.toString();
  }

  private ArrayList<CommunicationInfo> parseMoments(String result) {
    // A parse failure yields an empty list, a missing response yields null
    ArrayList<CommunicationInfo> moments = new ArrayList<>();
    try {
      if (result != null && !TextUtils.isEmpty(result)) {
        // If the reply is a JSON object rather than an array, Gson throws. The catch then leaves
        // the empty list created above, so that case also returns an empty list.
        moments = new Gson().fromJson(result, new TypeToken<ArrayList<CommunicationInfo>>() {
        }.getType());
      } else {
        moments = null;
        LogUtils.error(TAG + " ******** result is null! result:" + result);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return moments;
  }
}
