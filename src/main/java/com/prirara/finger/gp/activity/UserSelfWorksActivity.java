package com.prirara.finger.gp.activity;

import com.prirara.finger.gp.utils.UserPrefs;

/**
 * The signed-in user's own works: the user zone of OnlineUserWorksActivity, opened with the
 * user's own uid, nick, avatar and sign.
 */
public class UserSelfWorksActivity extends OnlineUserWorksActivity {

    @Override
    protected void loadIntentData() {
        getIntent().putExtra("uid", UserPrefs.getUserUid(this));
        getIntent().putExtra("nick", UserPrefs.getUserNick(this));
        getIntent().putExtra("avatar", UserPrefs.getAvatarUrl(this));
        getIntent().putExtra("sign", UserPrefs.getUserSign(this));
        super.loadIntentData();
    }
}
