/*
 * Resets an account's password in two steps: the get-code button asks the server to text a code to
 * the entered phone, then done sends the phone, the code and the new password. Both requests run
 * on the application's shared executor and report back through handler, with what set to
 * MSG_AUTH_CODE or MSG_MODIFY. The handler treats arg1 zero as success and closes the page only
 * after a successful change. loginUsername, read once from the intent, goes with the code request
 * only.
 */
package com.prirara.finger.gp.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.api.PasswordChangeRequest;
import com.prirara.finger.gp.api.SmsCodeRequest;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.PhoneValidator;

/**
 *  For user-system        :: set a new password with an SMS code sent to the account's phone.
 *  The "login_username" extra names the account when its phone is not bound yet.
 */
public class UserModifyPwdActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private EditText phoneInput;
    private EditText authCodeInput;
    private EditText passwordInput;
    private Button getAuthCodeButton;
    private Button doneButton;

    private String loginUsername;

    private static final int MSG_AUTH_CODE = 1;
    private static final int MSG_MODIFY = 2;
    /** SMS code type of a password change (3 is the phone binding's). */
    private static final int SMS_TYPE_PASSWORD = 2;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    protected void readIntentExtras() {
        loginUsername = getIntent().getStringExtra("login_username");
        // A missing extra becomes an empty name, so the code request never receives null.
        if (loginUsername == null) {
            loginUsername = "";
        }
    }

    @Override
    protected void initViews() {
        initToolbar(getString(R.string.user_system_modify_pwd));
        phoneInput = (EditText) findViewById(R.id.modify_phone_input);
        authCodeInput = (EditText) findViewById(R.id.modify_authcode_input);
        passwordInput = (EditText) findViewById(R.id.modify_password_input);
        getAuthCodeButton = (Button) findViewById(R.id.modify_get_authcode);
        doneButton = (Button) findViewById(R.id.modify_done);
    }

    @Override
    protected void setListeners() {
        getAuthCodeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone is read and trimmed for both buttons, and the network check comes before any
        // field check, so with no connection neither button validates anything.
        final String phone = phoneInput.getText().toString().trim();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_not_available);
            return;
        }
        switch (v.getId()) {
            case R.id.modify_get_authcode:
                // Only a phone that passes PhoneValidator triggers a request; the button switches
                // to the re-get label as soon as the request is queued, before any reply arrives.
                if (PhoneValidator.checkPhoneNumber(this, phone)) {
                    getAuthCodeButton.setText(R.string.user_system_reget_authcode);
                    MagicApplication.getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            new SmsCodeRequest(UserModifyPwdActivity.this, handler, MSG_AUTH_CODE)
                                    .sendSmsCode(UserModifyPwdActivity.this, loginUsername, phone, SMS_TYPE_PASSWORD);
                        }
                    });
                }
                break;
            case R.id.modify_done:
                final String authCode = authCodeInput.getText().toString().trim();
                // The password is not trimmed, so surrounding spaces are part of it, and a
                // password made only of spaces passes the empty check below.
                final String password = passwordInput.getText().toString();
                // Fields are checked in the order phone, code, password, and only the first empty
                // one is reported; here the phone is not run through PhoneValidator, only checked
                // for emptiness.
                if (phone.isEmpty()) {
                    showToast(R.string.user_system_telnumber_empty);
                } else if (authCode.isEmpty()) {
                    showToast(R.string.user_system_authcode_empty);
                } else if (password.isEmpty()) {
                    showToast(R.string.user_system_password_empty);
                } else {
                    MagicApplication.getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            new PasswordChangeRequest(UserModifyPwdActivity.this, handler, MSG_MODIFY)
                                    .changePassword(UserModifyPwdActivity.this, phone, authCode, password);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Built at construction on the main thread, so replies the executor's requests post to it are
     * handled where views and toasts can be touched.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 is the result of either request, zero for success; on failure msg.obj holds the
            // text that is shown.
            if (msg.arg1 != 0) {
                // a sent code is silent; every failure shows the server's word
                showMessage(msg.obj.toString());
            } else if (msg.what == MSG_MODIFY) {
                showToast(R.string.user_system_modify_pwd_success);
                finish();
            }
        }
    };
}
