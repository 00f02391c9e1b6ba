/*
 * Asks the server to remove one of the user's shares by id and reports the result code to a
 * Handler. The constructor fixes the endpoint, removeShare posts the platform, token and share id,
 * and handleResponse reads only ret from the reply. An empty or unparseable reply sends no
 * message.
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

public class RemoveShareRequest {
    private static final String removeShareUrl   = "http://192.168.5.222/magic/removeusershare";
    private static final String removeSharePath  = "magic/removeusershare";

    private Handler handler;
    private int messageWhat;

    private String url = "";

    public RemoveShareRequest(Context context, Handler handler, int messageWhat){
        this.handler = handler;
        this.messageWhat = messageWhat;

        // Same endpoint choice as the other requests here: the fixed constant when the
        // EditorResourceManager flag is active, otherwise the stored server URL plus the path with
        // no separator inserted.
        if(EditorResourceManager.getInstance().getActive()) {
            url = removeShareUrl;
        }else{
            url = UserPrefs.getServerUrl(context) + removeSharePath;
        }
    }

    public void removeShare(Context context, String shareid){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            jsonObject.put("token", UserPrefs.getToken(context));
            jsonObject.put("shareid", shareid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestData = jsonObject.toString();
        String response = HttpClient.post(url, requestData);
        handleResponse(response);
    }

    private void handleResponse(String response){
        if(TextUtils.isEmpty(response)){
            LogUtils.d(" ******** response is null, something error !");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            int ret = jsonObject.getInt("ret");
            // Only ret is read, and any msg in the reply is ignored, so the receiver always gets
            // an empty string as obj.
            String msg = "";

            sendResult(ret, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendResult(int resultCode, String token){
        // Despite the parameter name, obj carries the empty text built above, and arg1 holds ret.
        Message message = handler.obtainMessage(messageWhat, token);
        message.arg1 = resultCode;
        handler.sendMessage(message);
    }
}
