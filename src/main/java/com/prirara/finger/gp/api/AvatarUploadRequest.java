/*
 * Uploads a local image as the user's avatar and reports the outcome to the caller's Handler.
 * uploadAvatar reads the whole file into memory and Base64-encodes it. buildRequest wraps it as
 * JSON with the platform string, stored token and extension, and handleResponse turns the server's
 * ret/msg into a message. The endpoint is fixed in the constructor: the hard-coded address while
 * EditorResourceManager reports active, otherwise the stored server URL plus the relative path.
 * Any exception during reading, encoding or posting is reported as ret -1 with an empty message.
 */
package com.prirara.finger.gp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarUploadRequest {
  private static final String TAG = AvatarUploadRequest.class.getSimpleName();

  private static final String AVATAR_PATH = "user/upavatar.php";
  private static final String AVATAR_URL = "http://203.0.113.5/user/upavatar.php";
  private Context context;
  private Handler handler;
  private int what;
  /**
   * Set by uploadAvatar before buildRequest reads it, so buildRequest must only run after the
   * extension has been resolved.
   */
  private String extension = "";
  private String url = "";

  public AvatarUploadRequest(Context cx, Handler handler, int what) {
    context = cx;
    this.handler = handler;
    this.what = what;

    if (EditorResourceManager.getInstance().getActive()) {
      url = AVATAR_URL;
    } else {
      url = UserPrefs.getServerUrl(context) + AVATAR_PATH;
    }
  }

  /**
   * Passing null for extension throws a NullPointerException inside the try, which is caught and
   * reported as -1.
   */
  public void uploadAvatar(String localUrl, String extension) {

    StringBuilder request = new StringBuilder(url);
    try {
      // Without an explicit extension, take it from the file name
      if (extension.isEmpty()) {
        // For "/sdcard/pic.face.png" the last dot gives "png". With no dot, lastIndexOf returns
        // -1, so the whole path becomes the extension.
        this.extension = localUrl.substring(localUrl.lastIndexOf(".") + 1);
      } else {
        this.extension = extension;
      }
      File file = new File(localUrl);
      FileInputStream inputStream = new FileInputStream(localUrl);
      long length = file.length();
      byte[] fileBuffer = new byte[(int) length];
      Log.i(TAG, "userAvatar:" + localUrl + ",length:" + length);
      inputStream.read(fileBuffer);
      inputStream.close();
      // Base64.DEFAULT wraps the output with newlines, so the pt value is sent as line-wrapped
      // text.
      String encode = new String(Base64.encode(fileBuffer, Base64.DEFAULT));
      JSONObject object = buildRequest(encode);
      String response = HttpClient.post(request.toString(), object.toString());
      handleResponse(response);
    } catch (Exception e) {
      e.printStackTrace();
      sendResult(-1, "");
    }
  }

  private void handleResponse(String response) {
    if (TextUtils.isEmpty(response)) {
      LogUtils.error(" ******** response is null, something error !");
    }
    // ret and msg fall back to -1 and "" when the reply is not valid JSON or lacks either key; the
    // catch then sends those values.
    int ret = -1;
    String msg = "";
    try {
      JSONObject object = new JSONObject(response);
      ret = object.getInt("ret");
      msg = object.getString("msg");
      sendResult(ret, msg);
    } catch (JSONException e) {
      e.printStackTrace();
      sendResult(-1, "");
    }
  }

  /**
   * The message carries the constructor's what code, msg as obj and the result code in arg1.
   */
  private void sendResult(int ret, String msg) {
    Message message = handler.obtainMessage(what, msg);
    message.arg1 = ret;
    handler.sendMessage(message);
  }

  /**
   * A failing put is only printed, and the partly filled object is still returned and posted.
   */
  private JSONObject buildRequest(String ptData) {
    JSONObject object = new JSONObject();
    try {
      object.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
      object.put("token", UserPrefs.getToken(context));
      object.put("ext", extension);
      object.put("pt", ptData);

    } catch (Exception e) {
      e.printStackTrace();
    }
    return object;
  }
}
