/*
 * Posts a praise action for a moment and reports success and failure under two different Handler
 * message codes. The Context is kept from construction, so praiseMoments needs only the id and the
 * type. The type is stored in praiseType before the post so the success message can hand it back
 * in arg1. Failure covers an empty reply, an unparseable reply and any nonzero ret, and only the
 * last of these carries the server's text as obj.
 */
package com.prirara.finger.gp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class PraiseMomentsRequest {
    private static final String praiseMomentsUrl    = "http://192.168.5.222/magic/praisemoments";
    private static final String praiseMomentsPath   = "magic/praisemoments";

    private Context context;
    private Handler handler;
    private int successWhat;
    private int failWhat;
    /**
     * Written by praiseMoments and read by sendResult, so the value reported is the type from the
     * latest call on this instance.
     */
    private int praiseType;

    private String url = "";

    public PraiseMomentsRequest(Context context, Handler handler, int successWhat, int failWhat){
        this.context = context;
        this.handler = handler;
        this.successWhat = successWhat;
        this.failWhat = failWhat;

        if(EditorResourceManager.getInstance().getActive()) {
            url = praiseMomentsUrl;
        }else{
            url = UserPrefs.getServerUrl(context) + praiseMomentsPath;
        }
    }

    public void praiseMoments(String mid, int type){
        // Stored before the request because sendResult receives only ret and msg and must still
        // return the type to the receiver.
        praiseType = type;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", UserPrefs.getToken(context));
            jsonObject.put("id", mid);
            jsonObject.put("type", type);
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
            // An empty reply sends failWhat with no obj, so obj is null on this path.
            handler.sendEmptyMessage(failWhat);
        }else{
            try {
                JSONObject jsonObject = new JSONObject(response);
                int ret = jsonObject.getInt("ret");
                String msg = jsonObject.getString("msg");

                sendResult(ret, msg);
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(failWhat);
            }
        }
    }

    private void sendResult(int state, String msg){
        // A ret of 0 goes to successWhat with arg1 set to the praise type. For example,
        // praiseMoments("m1", 1) answered with ret 0 sends successWhat, obj msg, arg1 1. Any other
        // ret goes to failWhat with the msg text and no arg1.
        if(state == 0) {
            Message message = handler.obtainMessage(successWhat, msg);
            message.arg1 = praiseType;
            handler.sendMessage(message);
        }else{
            Message message = handler.obtainMessage(failWhat, msg);
            handler.sendMessage(message);
        }
    }
}
