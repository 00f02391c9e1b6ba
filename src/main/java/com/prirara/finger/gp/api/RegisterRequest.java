/*
 * Registers a user from a social account and returns the server's result code directly instead of
 * posting to a Handler. The constructor stores the account and fixes the endpoint. register builds
 * a top-level body with the platform, device ids and account type, nests the social profile under
 * "sf", posts it and parses ret from the reply. The value -1 is also returned when the reply is
 * empty, is not JSON, or has no ret.
 */
package com.prirara.finger.gp.api;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.finger.gp.bean.UserSocialAccountInfo;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

//register
public class RegisterRequest {
    private static final String registerUrl     = "http://192.168.5.222/userserver/register";
    private static final String registerPath    = "userserver/register";

    /**
     * Read only inside register, where getValue is called on both accountType and gender, so both
     * must be non-null by then.
     */
    private UserSocialAccountInfo accountInfo;
    private String url = "";

    public RegisterRequest(Context context, UserSocialAccountInfo accountInfo){
        this.accountInfo = accountInfo;

        if(EditorResourceManager.getInstance().getActive()) {
            url = registerUrl;
        }else{
            url = UserPrefs.getServerUrl(context)+registerPath;
        }
    }

    public int register(Context context){
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectSf = new JSONObject();

        try {
            jsonObject.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            jsonObject.put("imsi", AppUtils.getImsi(context));
            jsonObject.put("imei", AppUtils.getImei(context));
            jsonObject.put("type", accountInfo.accountType.getValue());

            // The profile goes into its own object so the server receives it nested under "sf".
            // The unionid is sent under the key "uid".
            jsonObjectSf.put("openid", accountInfo.openid);
            jsonObjectSf.put("uid", accountInfo.unionid);
            jsonObjectSf.put("nick", accountInfo.nickname);
            jsonObjectSf.put("avatar", accountInfo.avatar);
            jsonObjectSf.put("sex", accountInfo.gender.getValue());

            jsonObject.put("sf", jsonObjectSf);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestData = jsonObject.toString();
        String response = HttpClient.post(url, requestData);
        // The server's code and the local -1 failure value come back through the same int, so
        // callers cannot tell them apart.
        int ret = parseRetCode(response);

        return ret;
    }

    private int parseRetCode(String response){
        // The default -1 stays when the reply is empty or null, is not JSON, or lacks an integer
        // ret. Otherwise the server's value replaces it.
        int ret = -1;

        if(TextUtils.isEmpty(response)){
            LogUtils.d(" ******** response is null, something error !");
        }else{
            try {
                JSONObject jsonObject = new JSONObject(response);
                ret = jsonObject.getInt("ret");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
}
