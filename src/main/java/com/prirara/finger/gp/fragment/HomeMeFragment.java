/*
 * Shows the stored user's nick, sign and avatar from UserPrefs and refreshes them from the server.
 * onActivityCreated gives the handler to HomeActivity, draws the stored profile at once, then
 * starts loadUserInfo, whose worker saves the fetched profile to UserPrefs and posts
 * MSG_USER_INFO. Each message the handler accepts redraws from UserPrefs on the main thread, so
 * the prefs are the only state the worker and the view share. The avatar row opens a dialog whose
 * choice goes to the MeCallback set by the activity; the other rows start their activities.
 */
package com.prirara.finger.gp.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.HomeActivity;
import com.prirara.finger.gp.activity.SettingsActivity;
import com.prirara.finger.gp.activity.UserFavoriteActivity;
import com.prirara.finger.gp.activity.WallpaperLibActivity;
import com.prirara.finger.gp.api.UserOnlineInfoRequest;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.RoundedImageView;

/**
 * The home page's me tab: the user of the stored token (a visitor until the profile is known),
 * the avatar options, the works library, the favourites and the settings.
 */
public class HomeMeFragment extends BaseFragment implements View.OnClickListener {

    /** The avatar options, which need permissions that only the activity can ask for. */
    public interface MeCallback {
        /** Take the avatar with the camera. */
        void onMeOptionOne();

        /** Pick the avatar from the gallery. */
        void onMeOptionTwo();
    }

    /**
     * Posted by loadUserInfo's worker, only after the fetched profile has been written to
     * UserPrefs.
     */
    private static final int MSG_USER_INFO = 0x1;
    /** HomeActivity sends this once the profile with a new avatar is loaded. */
    private static final int MSG_AVATAR_DONE = 0x2;

    /**
     * Null until setCallback is called; while null, a choice made in the avatar dialog is dropped.
     */
    private MeCallback callback;
    private RoundedImageView avatarView;
    private TextView nickView, signView;

    public void setCallback(MeCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_me, container, false);
        avatarView = (RoundedImageView) v.findViewById(R.id.me_avatar);
        nickView = (TextView) v.findViewById(R.id.me_nick);
        signView = (TextView) v.findViewById(R.id.me_sign);
        avatarView.setOnClickListener(this);
        v.findViewById(R.id.me_works).setOnClickListener(this);
        v.findViewById(R.id.me_favorites).setOnClickListener(this);
        v.findViewById(R.id.me_settings).setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a HomeActivity host gets the handler; under any other host only this fragment's own
        // fetch redraws the profile.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setRefreshHandler(handler);
        }
        // The stored profile (or the visitor label) shows first; the fetch below may later replace
        // it through the handler.
        showUser();
        loadUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Redrawing on becoming visible picks up UserPrefs changes made while the tab was
            // hidden.
            showUser();
        }
    }

    private void showUser() {
        String nick = UserPrefs.getNick(activity);
        // No stored nick (null or empty) means no known profile, so the visitor label is shown.
        if (TextUtils.isEmpty(nick)) {
            nickView.setText(R.string.me_visitor);
        } else {
            nickView.setText(nick);
        }
        signView.setText(UserPrefs.getSign(activity));
        // R.drawable.visitor shows while the avatar loads and when the stored URL is empty or
        // fails to load.
        ImageLoader.getInstance().display(UserPrefs.getAvatarUrl(activity), avatarView, R.drawable.visitor);
    }

    /** Loads the profile of the stored token's user, anonymous ones too, and shows it. */
    private void loadUserInfo() {
        // Without a token or a network nothing is fetched and the stored profile stays on screen.
        if (TextUtils.isEmpty(UserPrefs.getToken(activity)) || !NetworkUtils.isNetworkAvailable(activity)) {
            return;
        }
        // The worker uses the application context, which outlives the activity, rather than the
        // activity itself.
        final android.content.Context context = activity.getApplicationContext();
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the shared executor, off the main thread; a null result leaves the
                // prefs and the view unchanged.
                OnlineUserInfo info = new UserOnlineInfoRequest(context).getSelfInfo(context);
                if (info != null) {
                    UserPrefs.setUserInfo(context, info);
                    // The view is not touched here; the message moves the redraw to the handler's
                    // thread.
                    handler.sendEmptyMessage(MSG_USER_INFO);
                }
            }
        });
    }

    /**
     * A Handler built without a looper binds to the looper of the thread that creates it, so
     * handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored, as is any message while activity is null.
            if ((msg.what == MSG_USER_INFO || msg.what == MSG_AVATAR_DONE) && activity != null) {
                showUser();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_avatar:
                new AlertDialog.Builder(activity)
                        .setItems(R.array.me_avatar_options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback == null) {
                                    return;
                                }
                                // Item 0 of R.array.me_avatar_options goes to onMeOptionOne; any
                                // other index goes to onMeOptionTwo.
                                if (which == 0) {
                                    callback.onMeOptionOne();
                                } else {
                                    callback.onMeOptionTwo();
                                }
                            }
                        })
                        .show();
                break;
            case R.id.me_works:
                startActivity(new Intent(activity, WallpaperLibActivity.class));
                break;
            case R.id.me_favorites:
                // List type 3 is the user's favourites.
                Intent favorites = new Intent(activity, UserFavoriteActivity.class);
                favorites.putExtra("online_wp_type", 3);
                startActivity(favorites);
                break;
            case R.id.me_settings:
                startActivity(new Intent(activity, SettingsActivity.class));
                break;
            default:
                break;
        }
    }
}
