/*
 * Delegates to FriendSearchRequest.fetchUsers with an empty JSON body, so the request carries only
 * the platform and token added there; it returns null on no answer or an unreadable one.
 */
package com.prirara.finger.gp.net.friend;

import android.content.Context;

import com.prirara.finger.gp.bean.OnlineUserInfo;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The users whom the logged-in user follows.
 */
public class FollowerListRequest {
    private static final String FOLLOWER_PATH = "magic/getfollowers";

    private Context context;

    public FollowerListRequest(Context context) {
        this.context = context;
    }

    public ArrayList<OnlineUserInfo> fetch() {
        return FriendSearchRequest.fetchUsers(context, FOLLOWER_PATH, new JSONObject());
    }
}
