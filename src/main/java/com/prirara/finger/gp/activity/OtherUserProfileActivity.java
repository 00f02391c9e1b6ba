/*
 * Shows another user's profile fields, looked up by the "other_uid" extra, over a blurred copy of
 * their avatar. setupViews starts loadUserInfo, which fetches the profile on the application
 * executor and, on a non-null result, posts MSG_LOAD_AVATAR. The handler then loads the avatar and
 * fills every text field from the userInfo object the fetch stored. A listener on the avatar load
 * redraws the blur view, which findViews pointed at the avatar view, once the image arrives. The
 * phone row is hidden, though its text is still filled.
 */
package com.prirara.finger.gp.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.bean.UserGender;
import com.prirara.finger.gp.image.ImageDisplayer;
import com.prirara.finger.gp.api.UserOnlineInfoRequest;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.view.BlurringView;
import com.prirara.finger.gp.view.RoundedImageView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class OtherUserProfileActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * 头像
     */
    private RoundedImageView avatarView;
    /**
     * 用户昵称
     */
    private TextView usernameText;
    /**
     * 手机号
     */
    private TextView phoneText;
    /**
     * 性别
     */
    private TextView sexText;
    /**
     * 生日
     */
    private TextView birthdayText;
    /**
     * 地区
     */
    private TextView regionText;
    /**
     * 学校
     */
    private TextView schoolText;
    /**
     * 职业
     */
    private TextView occupationText;
    /**
     * 兴趣
     */
    private TextView interestText;
    /**
     * 星座
     */
    private TextView constellationText;
    /**
     * 签名
     */
    private TextView signatureText;
    /**
     * 空间名
     */
    private TextView zoneNameText;
    /**
     * 微信
     */
    private TextView wechatText;
    /**
     * QQ
     */
    private TextView qqText;

    private RelativeLayout phoneLayout;

    private BlurringView blurView;

    /**
     * Profile to load, taken from the "other_uid" extra.
     */
    private String uid;

    /**
     * Starts as an empty object and is replaced by the fetch result on the executor thread; the
     * handler reads it only after a non-null result was stored.
     */
    private OnlineUserInfo userInfo = new OnlineUserInfo();

    private static final int MSG_LOAD_AVATAR = 1;
    /**
     * Created on the main thread, so the avatar load and text updates run there.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_LOAD_AVATAR:
                    // listener invalidates blurView when this image finishes loading, so the blur
                    // follows the new avatar.
                    ImageDisplayer.getInstance().displayImage( userInfo.avatar, avatarView, R.drawable.visitor, listener);
                    showUserInfo();
                    break;

            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otheruser_profile;
    }

    @Override
    protected void readExtras() {
        uid = getIntent().getStringExtra("other_uid");
    }

    @Override
    protected void findViews() {
        setupToolbar(getString(R.string.home_action_bar_usercenter));

        // ImageView
        avatarView = (RoundedImageView) findViewById(R.id.otheruser_userimage);

        // TextView
        usernameText = (TextView) findViewById(R.id.otheruser_username_display);
        phoneText = (TextView) findViewById(R.id.otheruser_phone_display);
        sexText = (TextView) findViewById(R.id.otheruser_sex_display);
        birthdayText = (TextView) findViewById(R.id.otheruser_birthday_display);
        regionText = (TextView) findViewById(R.id.otheruser_region_display);
        schoolText = (TextView) findViewById(R.id.otheruser_school_display);
        occupationText = (TextView) findViewById(R.id.otheruser_occupation_display);
        interestText = (TextView) findViewById(R.id.otheruser_interest_display);
        constellationText = (TextView) findViewById(R.id.otheruser_constellation_display);
        signatureText = (TextView) findViewById(R.id.otheruser_signature_display);
        zoneNameText = (TextView) findViewById(R.id.otheruser_zonename_display);
        wechatText = (TextView) findViewById(R.id.otheruser_wechat_display);
        qqText = (TextView) findViewById(R.id.otheruser_qq_display);
        phoneLayout = (RelativeLayout) findViewById(R.id.otheruser_phone_layout);

        blurView = (BlurringView) findViewById(R.id.otheruser_blurringview);
        // Ties the blur to the avatar view, which is why ProfileImageListener invalidates it after
        // each avatar load.
        blurView.setBlurredView(avatarView);

    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void setupViews() {
        loadUserInfo();
        // The phone row is hidden right after the load starts; showUserInfo still sets phoneText.
        phoneLayout.setVisibility(View.GONE);
    }

    /**
     * When the fetch returns null no message is sent, so the fields stay empty; without network
     * only a toast appears.
     */
    private void loadUserInfo() {
        if( NetworkUtils.isNetworkAvailable(this) ) {

            MagicApplication.getInstance().executor.execute(new Runnable() {

                @Override
                public void run() {
                    UserOnlineInfoRequest onlineInfoRequest = new UserOnlineInfoRequest(OtherUserProfileActivity.this);
                    userInfo = onlineInfoRequest.getUserInfoByUid(OtherUserProfileActivity.this, uid);
                    if (userInfo != null) {
                        handler.sendEmptyMessage(MSG_LOAD_AVATAR);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    private void showUserInfo() {
        usernameText.setText(Html.fromHtml(userInfo.nick));
        phoneText.setText(userInfo.phone);
        sexText.setText(genderText(userInfo.sex));
        birthdayText.setText(userInfo.birth);

        // Null parts become empty strings before joining, so province "A", a null city and region
        // "C" give "AC"; no separator is inserted.
        String province = userInfo.province != null ? userInfo.province : "";
        String city = userInfo.city != null ? userInfo.city : "";
        String countyOrDistrict = userInfo.region != null ? userInfo.region : "";

        String region = province + city + countyOrDistrict;
        regionText.setText(region);
        schoolText.setText(userInfo.school);
        occupationText.setText(userInfo.occupation);
        interestText.setText(userInfo.hobby);
        constellationText.setText(userInfo.constellation);
        signatureText.setText(userInfo.sign);
        zoneNameText.setText(userInfo.magic_spacename);
        wechatText.setText(userInfo.wx);
        qqText.setText(userInfo.qq);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Compares the stored int with the UserGender values in turn; a value matching none of them
     * shows the not-set string.
     */
    private String genderText(int gender) {
        return UserGender.MALE.getValue() == gender ? getString(R.string.user_center_sex_man)
                : UserGender.FEMALE.getValue() == gender? getString(R.string.user_center_sex_woman)
                        : UserGender.SECRET.getValue() == gender ? getString(R.string.user_center_secret)
                            : getString(R.string.user_center_no_setting);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Instance field initialised with the activity, so it exists before any MSG_LOAD_AVATAR is
     * handled.
     */
    ProfileImageListener listener = new ProfileImageListener();

    /**
     * Calls the base handling first, then invalidates blurView so the blur is redrawn from the
     * newly loaded avatar.
     */
    private class ProfileImageListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            super.onLoadingComplete(imageUri, view, loadedImage);

            // 重新 blur
            blurView.invalidate();
        }
    }

}
