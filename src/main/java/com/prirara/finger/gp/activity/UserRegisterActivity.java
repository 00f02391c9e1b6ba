/*
 * Creates an account from a trimmed user name and a password taken as typed, then hands over to
 * UserBindActivity. onClick checks both fields, then the network, and queues SimpleRegisterRequest
 * on the shared executor. The request replies to handler with MSG_REGISTER_RESULT: arg1 zero
 * starts the binding page and closes this one, and any other value shows msg.obj.
 */
package com.prirara.finger.gp.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.api.SimpleRegisterRequest;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.utils.NetworkUtils;

/**
 *  For user-system        :: register an account with a user name and a password. On success the
 *  phone binding page takes over (isfrom 0), which logs the new account in.
 */
public class UserRegisterActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private EditText accountInput;
    private EditText passwordInput;
    private Button registerButton;

    private static final int MSG_REGISTER_RESULT = 1;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        initToolbar(getString(R.string.user_system_register));
        accountInput = (EditText) findViewById(R.id.register_user_name_input);
        passwordInput = (EditText) findViewById(R.id.register_password_input);
        registerButton = (Button) findViewById(R.id.register_done);
    }

    @Override
    protected void setListeners() {
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the register button is wired to this listener; any other id is ignored.
        if (v.getId() != R.id.register_done) {
            return;
        }
        final String account = accountInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        // Checks run account, then password, then network, so an empty field is reported even when
        // offline.
        if (account.isEmpty()) {
            showToast(R.string.user_system_useraccount_empty);
        } else if (password.isEmpty()) {
            showToast(R.string.user_system_password_empty);
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new SimpleRegisterRequest(UserRegisterActivity.this, handler, MSG_REGISTER_RESULT)
                            .register(UserRegisterActivity.this, account, password);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies with any other what are ignored.
            if (msg.what != MSG_REGISTER_RESULT) {
                return;
            }
            if (msg.arg1 == 0) {
                // the binding page logs in with these and keeps them once it has
                Intent intent = new Intent(UserRegisterActivity.this, UserBindActivity.class);
                // The extras are read from the fields again when the reply arrives, trimmed the
                // same way as in onClick, so they match what was sent as long as the fields are
                // left unchanged.
                intent.putExtra("username", accountInput.getText().toString().trim());
                intent.putExtra("password", passwordInput.getText().toString());
                intent.putExtra("isfrom", 0);
                startActivity(intent);
                // Finishing takes registration off the back stack, so backing out of the binding
                // page does not return here.
                finish();
            } else {
                showMessage(msg.obj.toString());
            }
        }
    };
}
