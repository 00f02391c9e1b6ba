package com.prirara.finger.gp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.net.MomentSender;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.StubServer;

/** Accounts and moments on the server stand-in for the moments tests. */
public final class MomentTestUsers {

    private MomentTestUsers() {
    }

    /** Registers an account (uid, token, nick) on the stand-in. */
    public static JSONObject register(StubServer server, String nick) throws Exception {
        JSONObject account = new JSONObject(HttpClient.post(server.baseUrl() + "userserver/registersimple",
                new JSONObject().put("username", nick).put("password", "pw").toString()));
        return account.put("nick", nick);
    }

    /** Makes the account the app's signed-in user. */
    public static void use(JSONObject account) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserPrefs.setToken(context, account.getString("token"));
        UserPrefs.setUid(context, account.getString("uid"));
        UserPrefs.setNick(context, account.getString("nick"));
        UserPrefs.setLoggedIn(context, true);
    }

    /** Publishes a text moment as the signed-in user through the app's sender; returns its id. */
    public static String sendMoment(String text) throws Exception {
        final String[] id = new String[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                id[0] = (String) msg.obj;
            }
        };
        new MomentSender(RuntimeEnvironment.getApplication(), handler, 1)
                .sendMoments(text, new ArrayList<String>(), null, 0);
        TestEnv.settle();
        return id[0];
    }
}
