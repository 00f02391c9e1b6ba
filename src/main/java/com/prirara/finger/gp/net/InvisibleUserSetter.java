/*
 * Sends a request that sets a user's visibility type on the server and reports the outcome through
 * a Handler. The constructor fixes the endpoint and keeps the context for reading the app version
 * and the saved token. setInvisible builds the JSON body, posts it with HttpClient.post on the
 * calling thread and passes the reply to handleResponse, which forwards the server's ret and msg
 * through sendResult.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class InvisibleUserSetter {
    private static final String INVISIBLE_PATH  = "magic/invisibleuser";
    private static final String INVISIBLE_URL   = "http://192.168.5.222/" + INVISIBLE_PATH;

    private Context context;
    private String url = "";
    private int messageWhat;
    private Handler handler;

    public InvisibleUserSetter(Context context, Handler handler, int msgWhat) {
        this.context = context;
        this.handler = handler;
        this.messageWhat = msgWhat;

        // The fixed INVISIBLE_URL is used while EditorResourceManager is active; otherwise
        // INVISIBLE_PATH is appended to the UserPrefs server URL. This is decided once per
        // instance.
        if(EditorResourceManager.getInstance().getActive())
            url = INVISIBLE_URL;
        else
            url = UserPrefs.getServerUrl(this.context) + INVISIBLE_PATH;
    }

    public void setInvisible(String uId, int invisible) {

        JSONObject jsonObject = new JSONObject();

        try {
            final String devicePlatform = "magic_android_v" + AppUtils.getVersion(context);
            final String authToken = UserPrefs.getToken(context);

            jsonObject.put("platform", devicePlatform);
            jsonObject.put("token", authToken);
            jsonObject.put("uid", uId);
            // The invisible argument is sent unchanged as "type"; nothing here limits its value.
            jsonObject.put("type", invisible);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postBody = jsonObject.toString();
        String result = HttpClient.post(url, postBody);

        handleResponse(result);
    }

    private void handleResponse(String result) {

        // An empty or null reply returns without a message, so the handler hears nothing. The same
        // happens when "ret" or "msg" is missing or the text is not JSON.
        if (TextUtils.isEmpty(result)) {
            LogUtils.e(" ******** response is null, something error !");
            return;
        }

        try {
            JSONObject jsObj = new JSONObject(result);

            int ret = jsObj.getInt("ret");
            String msg = jsObj.getString("msg");

            sendResult(ret, msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendResult(int result, String msg) {
        // what is msgWhat, obj is the server's msg text and arg1 is ret, so the receiver tells
        // outcomes apart by arg1.
        Message message = handler.obtainMessage(messageWhat, msg);
        message.arg1 = result;
        handler.sendMessage(message);
    }
}
