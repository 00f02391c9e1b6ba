/*
 * Logs the user in either with an account and password or through Weibo, WeChat or QQ
 * authorization handled by UMShareAPI. The password path checks the inputs and runs
 * SimpleLoginRequest on the application executor, giving it handler and MSG_LOGIN_RESULT for its
 * reply. The social path runs doOauthVerify, then getPlatformInfo, then a loginWith method that
 * builds a UserSocialAccountInfo for registerSocialAccount, which registers and then logs in with
 * SocialLogin under the same message code. On success the handler stores login state and calls
 * loadUserInfo; when MSG_USER_INFO_RESULT arrives it saves the profile to UserPrefs and finishes
 * with nick and avatar as the result. The socialLogin flag tells the handler which path produced
 * the reply.
 */
package com.prirara.finger.gp.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.bean.UserAccountType;
import com.prirara.finger.gp.bean.UserGender;
import com.prirara.finger.gp.bean.UserSocialAccountInfo;
import com.prirara.finger.gp.api.RegisterRequest;
import com.prirara.finger.gp.api.SimpleLoginRequest;
import com.prirara.finger.gp.api.SocialLogin;
import com.prirara.finger.gp.api.UserOnlineInfoRequest;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.PushUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 *  For user                    :: log in to the app page
 *  For user-social authorize   :: social account authorize, register to the server and app
 */
public class UserLoginActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private EditText accountInput;
    private EditText passwordInput;
    private TextView forgetPwdView;
    private Button loginButton;
    private TextView registerView;

    private ImageView weiboButton;
    private ImageView wechatButton;
    private ImageView qqButton;

    /**
     * Created in loadData and used by authorize and onActivityResult.
     */
    UMShareAPI shareApi;

    /**
     * Written by the executor thread in loadUserInfo and read on the UI thread when
     * MSG_USER_INFO_RESULT arrives; that message is sent only when the value is non-null.
     */
    private OnlineUserInfo userInfo;

    // true while the pending login result comes from a social platform
    private boolean socialLogin;

    // message codes
    private static final int MSG_LOGIN_RESULT = 1;
    private static final int MSG_USER_INFO_RESULT = 2;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void readIntentExtras() {
        // nothing
    }

    @Override
    protected void initViews() {
        initToolbar(getString(R.string.user_system_login_register));

        accountInput = (EditText) findViewById(R.id.login_user_name_input);
        passwordInput = (EditText) findViewById(R.id.login_user_password_input);
        forgetPwdView = (TextView) findViewById(R.id.login_forget_pwd);
        loginButton = (Button) findViewById(R.id.login_done);
        registerView = (TextView) findViewById(R.id.login_register);

        weiboButton = (ImageView) findViewById(R.id.login_weibo);
        wechatButton = (ImageView) findViewById(R.id.login_wechat);
        qqButton = (ImageView) findViewById(R.id.login_qq);
    }

    @Override
    protected void setListeners() {
        accountInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);

        weiboButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Prefills the fields with what the handler saved after the last successful password
        // login.
        accountInput.setText(UserPrefs.getAccountName(this));
        passwordInput.setText(UserPrefs.getAccountPassword(this));
        registerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // social authorizes service
        shareApi = UMShareAPI.get(this);
    }

    /**
     * Runs getSelfInfo on the executor. A null profile sends no message, so the screen stays open
     * and shows nothing more; with no network only a toast appears.
     */
    private void loadUserInfo() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    UserOnlineInfoRequest userInfoRequest = new UserOnlineInfoRequest(UserLoginActivity.this);
                    userInfo = userInfoRequest.getSelfInfo(UserLoginActivity.this);
                    if (userInfo != null) {
                        handler.sendEmptyMessage(MSG_USER_INFO_RESULT);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the two input fields are registered too, but they reach the default branch.
        switch (v.getId()) {
            case R.id.login_forget_pwd:
                // open the password page with the current account name
                Intent intent = new Intent(this, UserModifyPwdActivity.class);
                // The typed account name goes to the password page under the login_username key,
                // even when it is empty.
                intent.putExtra("login_username", accountInput.getText().toString());
                startActivity(intent);
                break;
            case R.id.login_done:
                // validate the input, then log in to the server
                final String account = accountInput.getText().toString();
                final String password = passwordInput.getText().toString();
                // The account is checked before the password, so when both are empty only the
                // account toast appears.
                if (account.isEmpty() || account.length() == 0) {
                    showToast(R.string.user_system_useraccount_empty);
                } else if (password.isEmpty() || password.length() == 0) {
                    showToast(R.string.user_system_password_empty);
                } else {
                    // try to log in to the server
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        // Cleared before the request is queued, so the handler treats the reply as
                        // a password login and caches the typed credentials.
                        socialLogin = false;
                        MagicApplication.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                SimpleLoginRequest loginRequest = new SimpleLoginRequest(UserLoginActivity.this, handler, MSG_LOGIN_RESULT);
                                loginRequest.login(UserLoginActivity.this, account, password);
                            }
                        });
                    } else {
                        showToast(R.string.network_not_available);
                    }
                }
                break;
            case R.id.login_register:
                // jump to registering activity
                startActivity(new Intent(this, UserRegisterActivity.class));
                // Closing this page means going back from registration does not return to the
                // login screen.
                finish();
                break;

            case R.id.login_weibo:
                // weibo登录
                    authorize(SHARE_MEDIA.SINA);
                break;
            case R.id.login_wechat:
                // wechat登录
                authorize(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_qq:
                // qq登录
                authorize(SHARE_MEDIA.QQ);
                break;
            default:
                break;
        }
    }

    /**
     * Sets socialLogin on the UI thread. Then, on the executor, it registers the account and, when
     * register returns 0, logs in with SocialLogin, which gets handler and MSG_LOGIN_RESULT for
     * its reply.
     */
    private void registerSocialAccount(final UserSocialAccountInfo accountInfo) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            socialLogin = true;
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    RegisterRequest regSocialRequest = new RegisterRequest(UserLoginActivity.this, accountInfo);
                    int res = regSocialRequest.register(UserLoginActivity.this);
                    if (res == 0) {
                        // try to login
                        SocialLogin logRequest = new SocialLogin(UserLoginActivity.this, handler, MSG_LOGIN_RESULT, accountInfo);
                        logRequest.login(UserLoginActivity.this);
                    } else {
                        LogUtils.d("regSocialRequest.postUserRegister may have error");
                        // Any nonzero register result is reported as a failed login, with arg1 -1
                        // and the failure text as obj, so the handler's failure branch has a
                        // message to show.
                        handler.obtainMessage(MSG_LOGIN_RESULT, -1, 0,
                                getString(R.string.user_system_social_authorize_fail)).sendToTarget();
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }


    /**
     * Bound to the looper of the thread that creates the activity, so both cases run on the UI
     * thread and may touch views and call finish.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOGIN_RESULT:
                    // An arg1 of 0 is success. Any other value shows msg.obj as a toast, so a
                    // failure message must carry a non-null obj.
                    if (msg.arg1 == 0) {
                        // login successfully, update native config.
                        UserPrefs.setLoggedIn(UserLoginActivity.this, true);
                        // Only the password path caches the typed name and password and turns on
                        // auto-login and remember-account; the input fields do not hold the
                        // credentials of a social login.
                        if (!socialLogin) {
                            // cache the account info, avoid to re-input.
                            UserPrefs.setAccountName(UserLoginActivity.this, accountInput.getText().toString());
                            UserPrefs.setAccountPassword(UserLoginActivity.this, passwordInput.getText().toString());
                            // set the login flags for next time.
                            UserPrefs.setAutoLogin(UserLoginActivity.this, true);
                            UserPrefs.setRememberAccount(UserLoginActivity.this, true);
                        }
                        // update personal info
                        loadUserInfo();

                        // Bind this device's push registration id
                        // to the logged-in user.
                        boolean isDevicePushed = UserPrefs.isPushEnabled(UserLoginActivity.this);
                        // Binding is attempted only when push is enabled in UserPrefs, using the
                        // registration id from UmengRegistrar. The screen stays open until
                        // loadUserInfo's profile arrives, since finish happens only in
                        // MSG_USER_INFO_RESULT.
                        if (isDevicePushed) {
                            String registDeviceChannelId = UmengRegistrar.getRegistrationId(UserLoginActivity.this);
                            PushUtils.bindRegistrationId(UserLoginActivity.this, registDeviceChannelId);
                        }
                    } else {
                        // login failed, alert the error of login.
                        Toast.makeText(UserLoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_USER_INFO_RESULT:
                    // Copies each profile field into UserPrefs and stores the whole userInfo
                    // object too. It then returns RESULT_OK with nick and avatar extras to the
                    // calling activity and closes.
                    UserPrefs.setAvatar(UserLoginActivity.this, userInfo.avatar);
                    UserPrefs.setNick(UserLoginActivity.this, userInfo.nick);
                    UserPrefs.setPhone(UserLoginActivity.this, userInfo.phone);
                    UserPrefs.setSex(UserLoginActivity.this, userInfo.sex);
                    UserPrefs.setBirth(UserLoginActivity.this, userInfo.birth);
                    UserPrefs.setUserInfo(UserLoginActivity.this, userInfo);

                    UserPrefs.setSchool(UserLoginActivity.this, userInfo.school);
                    UserPrefs.setOccupation(UserLoginActivity.this, userInfo.occupation);
                    UserPrefs.setHobby(UserLoginActivity.this, userInfo.hobby);
                    UserPrefs.setConstellation(UserLoginActivity.this, userInfo.constellation);
                    UserPrefs.setSign(UserLoginActivity.this, userInfo.sign);
                    UserPrefs.setWx(UserLoginActivity.this, userInfo.wx);
                    UserPrefs.setQq(UserLoginActivity.this, userInfo.qq);

                    UserPrefs.setSpaceName(UserLoginActivity.this, userInfo.magic_spacename);

                    Intent intent = new Intent();
                    intent.putExtra("nick", userInfo.nick);
                    intent.putExtra("avatar", userInfo.avatar);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    // listener for the platform authorization
    private UMAuthListener shareAuthListener = new UMAuthListener() {
        // First step of a social login: a completed OAuth shows a toast and asks the platform for
        // the user's profile, which arrives at userInfoAuthListener. Errors and cancels only show
        // a toast, and the flow stops there.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(getApplicationContext(), R.string.user_system_social_authorize_success, Toast.LENGTH_SHORT).show();
            // try to get platform user info
            shareApi.getPlatformInfo(UserLoginActivity.this, platform, userInfoAuthListener);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), R.string.user_system_social_authorize_fail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), R.string.user_system_social_authorize_cancel, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Receives the platform profile map and routes it to the matching loginWith method; platforms
     * other than SINA, WEIXIN and QQ are ignored.
     */
    private UMAuthListener userInfoAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String,String> data) {
            // read the account information and register with the app
            switch (platform) {
                case SINA:
                    loginWithWeibo(data);   // sina weibo user login
                    break;
                case WEIXIN:
                    loginWithWeixin(data);  // wechat login
                    break;
                case QQ:
                    loginWithQq(data);      // qq login
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), R.string.user_system_social_user_info_fail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), R.string.user_system_social_user_info_cancel, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Starts OAuth for the chosen platform; the outcome reaches shareAuthListener.
     */
    private void authorize(SHARE_MEDIA platform) {
        shareApi.doOauthVerify(this, platform, shareAuthListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to shareApi so the SDK can finish flows it started in another
        // activity. Forwarding is skipped before loadData creates shareApi and when data is null.
        if(shareApi != null && data != null) {
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the QQ profile keys openid, screen_name, profile_image_url and gender, and sets an
     * empty unionid. An exception while reading them is only printed, so no registration is
     * attempted and the user sees no message.
     */
    private void loginWithQq(Map<String,String> data) {
        UserSocialAccountInfo regInfo = new UserSocialAccountInfo();

        try {
            regInfo.accountType = UserAccountType.TYPE_QQ;
            regInfo.openid = data.get("openid");
            regInfo.unionid = "";
            regInfo.nickname = data.get("screen_name");
            regInfo.avatar = data.get("profile_image_url");
            regInfo.gender = UserGender.findByValue(data.get("gender"));
            registerSocialAccount(regInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginWithWeibo(Map<String,String> data) {
        UserSocialAccountInfo regInfo = new UserSocialAccountInfo();

        try {
            regInfo.accountType = UserAccountType.TYPE_SINA_WEIBO;
            // Weibo supplies the uid as the openid, and its gender goes through findByValueReverse
            // rather than findByValue.
            regInfo.openid = data.get("uid");
            regInfo.unionid = "";
            regInfo.nickname = data.get("screen_name");
            regInfo.avatar = data.get("profile_image_url");
            regInfo.gender = UserGender.findByValueReverse(data.get("gender"));
            registerSocialAccount(regInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginWithWeixin(Map<String,String> data) {
        UserSocialAccountInfo regInfo = new UserSocialAccountInfo();

        try {
            regInfo.accountType = UserAccountType.TYPE_WEIXIN;
            regInfo.openid = data.get("openid");
            // WeChat is the only platform here that supplies a unionid; its keys are nickname,
            // headimgurl and sex instead of the names QQ and Weibo use.
            regInfo.unionid = data.get("unionid");
            regInfo.nickname = data.get("nickname");
            regInfo.avatar = data.get("headimgurl");
            regInfo.gender =  UserGender.findByValue(data.get("sex"));
            registerSocialAccount(regInfo);
        } catch (Exception e) {
            // As with QQ and Weibo, an exception is only printed and registration is skipped.
            e.printStackTrace();
        }
    }
}
