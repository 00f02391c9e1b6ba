package com.prirara.finger.gp.net.friend;

import android.content.Context;

import com.prirara.finger.gp.bean.OnlineUserInfo;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The logged-in user's friends: the users they follow who follow them back.
 */
public class FriendListRequest {
    private static final String FRIEND_PATH = "magic/getfriends";

    private Context context;

    public FriendListRequest(Context context) {
        this.context = context;
    }

    public ArrayList<OnlineUserInfo> fetch() {
        return FriendSearchRequest.fetchUsers(context, FRIEND_PATH, new JSONObject());
    }
}
