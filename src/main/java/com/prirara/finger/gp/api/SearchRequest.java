/*
 * Runs a paged search. search posts the token, the query text, the page and the count, and
 * handleResponse deserialises the reply with Gson as a JSON array of SearchInfo. The list goes to
 * the Handler inside a Bundle under the key "data", with message.what set to the code given to the
 * constructor. The constructor picks the endpoint: the fixed address while EditorResourceManager
 * is active, otherwise the stored server URL plus the path.
 */
package com.prirara.finger.gp.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirara.finger.gp.bean.SearchInfo;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest {
  private static final String SEARCH_PATH = "userserver/search";
  private static final String SEARCH_URL = "http://203.0.113.5/userserver/search";
  private Handler handler;
  private int what;
  private String url = "";

  public SearchRequest(Context cx, Handler handler, int what) {
    this.handler = handler;
    this.what = what;

    if (EditorResourceManager.getInstance().getActive()) {
      url = SEARCH_URL;
    } else {
      url = UserPrefs.getServerUrl(cx) + SEARCH_PATH;
    }
  }

  /**
   * The page and count are sent exactly as given; nothing here enforces PAGE_SIZE.
   */
  public void search(Context cx, String info, int page, int count) {
    JSONObject object = new JSONObject();
    try {
      object.put("platform", "magic_android_v" + AppUtils.getVersionName(cx));
      object.put("token", UserPrefs.getToken(cx));
      object.put("info", info);
      object.put("page", page);
      object.put("count", count);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String response = HttpClient.postJson(url, object.toString());
    handleResponse(response);
  }

  /**
   * An empty reply is only logged and parsing continues. Gson returns null for null or empty
   * input, so the Handler then receives a null list under "data".
   */
  private void handleResponse(String response) {
    if (TextUtils.isEmpty(response)) {
      LogUtils.error(" ******** response is null, something error !");
    }
    // Malformed JSON makes Gson throw JsonSyntaxException, which is not caught here and propagates
    // to the caller of search.
    ArrayList<SearchInfo> results = new Gson().fromJson(response, new TypeToken<ArrayList<SearchInfo>>() {
    }.getType());

    sendResults(results, what);
  }

  /**
   * Builds a fresh Message and puts the list in its data Bundle, so the receiver reads it with
   * getParcelableArrayList("data") rather than from obj.
   */
  private void sendResults(ArrayList<SearchInfo> list, int code) {
    Message message = new Message();
    message.what = code;
    Bundle data = new Bundle();
    data.putParcelableArrayList("data", list);
    message.setData(data);
    handler.sendMessage(message);
  }

  /**
   * Page length of 15, exposed as a public constant for callers to pass as count.
   */
  public static final int PAGE_SIZE = 15;
}
