/*
 * Shows a form with an email address field and a send button, and reacts to a send result
 * delivered to messageHandler. The base class hooks set the layout, the toolbar title and the
 * views; setListeners needs sendButton, which initViews assigns. A MSG_SEND_RESULT message with
 * arg1 of 0 marks the user as logged in and closes the screen, while any other arg1 shows msg.obj
 * as a toast.
 */
package com.prirara.finger.gp.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.utils.UserPrefs;

/**
 *  For user-system        :: help page of render email address.
 */
public class UserEmailHelpActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private EditText emailAddressInput;
    private Button sendButton;

    private static final int MSG_SEND_RESULT = 1;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_email_help;
    }

    @Override
    protected void readIntentExtras() {
        // nothing
    }

    @Override
    protected void initViews() {
        initToolbar(getString(R.string.email_help_title));
        emailAddressInput = (EditText) findViewById(R.id.email_address);
        sendButton = (Button) findViewById(R.id.email_send);
    }

    @Override
    protected void setListeners() {
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Only sendButton is registered as a click source in setListeners, so any other id reaches
        // the empty default branch.
        switch (v.getId()) {
            case R.id.email_send:
                String emailAddressString = emailAddressInput.getText().toString();
                break;
            default:
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs on the UI thread, where finish and Toast are allowed.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEND_RESULT:
                    // Any nonzero arg1 counts as a failure, and the toast calls msg.obj.toString,
                    // so a failure message must carry a non-null obj.
                    if (msg.arg1 == 0) {
                        // request succeeded, update the local config.
                        UserPrefs.setLoggedIn(UserEmailHelpActivity.this, true);
                        // return to previous activity.
                        finish();
                    } else {
                        // request failed, show the error
                        Toast.makeText(UserEmailHelpActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
