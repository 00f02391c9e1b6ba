/*
 * Posts a new moment, made of text plus a list of images, to the server and returns the server's
 * verdict and new share id through a Handler. The constructor fixes the endpoint. sendMoments
 * builds the JSON body, with one "urls" entry per image, posts it with HttpClient.post on the
 * calling thread and passes the reply to handleResponse. Each path through handleResponse sends
 * exactly one message, including for an empty or unparsable reply.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentSender {
    /**
     * These values match the literals 0 and 1 tested in sendMoments and are also sent as the
     * request's "type".
     */
    public  static final int TYPE_IMAGE_ONLY    = 0;
    public  static final int TYPE_IMAGE_WITH_ID = 1;

    private static final String SEND_PATH  = "magic/sendmoments";
    private static final String SEND_URL   = "http://192.168.5.222/" + SEND_PATH;

    private Context context;
    private String url="";
    private int messageWhat;

    private Handler handler;

    public MomentSender(Context context, Handler handler, int msgWhat) {
        this.context = context;
        this.handler = handler;
        this.messageWhat = msgWhat;

        if(EditorResourceManager.getInstance().getActive())
            url = SEND_URL;
        else
            url = UserPrefs.getServerUrl(this.context) + SEND_PATH;
    }

    /**
     * For type 1, entry i of imgList is paired with entry i of imgIds, so imgIds needs at least as
     * many entries; for type 0 imgIds is not read. Example: type 1, imgList [a.jpg], imgIds [7]
     * gives urls [{"image":"a.jpg","id":"7"}].
     */
    public void sendMoments(String content, ArrayList<String> imgList, ArrayList<String> imgIds, int type) {

        JSONObject jsonObject = new JSONObject();

        try {
            String platform = "magic_android_v" + AppUtils.getVersion(context);
            String token = UserPrefs.getToken(context);

            jsonObject.put("platform", platform);
            jsonObject.put("token", token);
            jsonObject.put("content", content);
            jsonObject.put("type", type);

            JSONArray imgArray = new JSONArray();

            for(int i=0; i<imgList.size(); ++i) {
                JSONObject jb = new JSONObject();
                if (type == 0) {
                    jb.put("image", imgList.get(i));
                    jb.put("id", "");
                } else if(type == 1) {
                    jb.put("image", imgList.get(i));
                    jb.put("id", imgIds.get(i));
                }

                // For a type other than 0 or 1 the entry stays an empty object, but one is still
                // added per image.
                imgArray.put(jb);
            }

            jsonObject.put("urls", imgArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postBody = jsonObject.toString();
        String result = HttpClient.post(url, postBody);

        handleResponse(result);
    }

    private void handleResponse(String result) {

        // An empty reply is reported as arg1 -1 with a null share id, the same signal as a
        // malformed reply below.
        if (TextUtils.isEmpty(result)) {
            LogUtils.e(" *****postUserMoments response is null, something error !");
            sendResult(-1, null);
            return;
        }

        // The reply must hold both "ret" and "shareid"; otherwise the handler gets -1 as arg1. The
        // share id is passed as obj, ret as arg1.
        try {
            JSONObject jsonObject = new JSONObject(result);

            int ret = jsonObject.getInt("ret");
            String msg = jsonObject.getString("shareid");

            sendResult(ret, msg);

        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(-1, null);
        }
    }

    private void sendResult(int result, String shareId) {
        // obj carries the share id, null on the -1 paths, and arg1 carries the ret code.
        Message msg = handler.obtainMessage(messageWhat, shareId);
        msg.arg1 = result;
        handler.sendMessage(msg);
    }
}
