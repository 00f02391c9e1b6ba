/*
 * Collects a short reason for a report and sends it, together with the shared item id and the
 * report id from the intent. Sending happens on the app executor through ReportSender.
 * ReportSender answers on the handler with MSG_COMMIT_RESULT. On success this screen sets
 * RESULT_OK and finishes, which also lets ReportChooseActivity close. A TextWatcher caps the
 * reason at 50 characters and keeps the counter label current.
 */
package com.prirara.finger.gp.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.net.ReportSender;
import com.prirara.finger.gp.utils.NetworkUtils;

public class ReportCommitActivity extends BaseAppCompatActivity implements
        View.OnClickListener {

    private static final int MSG_COMMIT_RESULT = 1;

    private String shareId;
    private int reportId;

    private TextView lengthCounter;
    private EditText reasonInput;
    private Button commitButton;

    /**
     * Created on the main thread, so the result toast and finish() run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COMMIT_RESULT:
                    // An arg1 of 0 means success, as reported by ReportSender.
                    if (msg.arg1 == 0) {
                        showToast(R.string.report_commit_success);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(R.string.report_commit_fail);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_desc;
    }

    @Override
    protected void readIntent() {
        shareId = getIntent().getStringExtra("shareid");
        // Defaults to 0 when the extra is missing.
        reportId = getIntent().getIntExtra("reportid", 0);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setToolbarTitle(getString(R.string.report_title));
        reasonInput = (EditText) findViewById(R.id.report_reason_input);
        lengthCounter = (TextView) findViewById(R.id.report_reason_length);
        commitButton = (Button) findViewById(R.id.report_reason_commit);
    }

    @Override
    protected void initListener() {
        commitButton.setOnClickListener(this);
        reasonInput.addTextChangedListener(textWatcher);
    }

    /**
     * Sends the report in the background. Without a network, only a toast is shown and nothing is
     * sent.
     */
    private void submitReport() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {

                @Override
                public void run() {
                    ReportSender sender = new ReportSender(
                            ReportCommitActivity.this, handler,
                            MSG_COMMIT_RESULT);
                    sender.sendReport(shareId, reportId, reasonInput.getText()
                            .toString());
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_reason_commit:
                submitReport();
                break;

            default:
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        private int currentLength = 0;
        int selectionEnd = 0;
        int maxLength = 50;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // This value is overwritten two lines down. The stored length is whatever the field
            // holds after the cursor is moved to the end.
            currentLength = before + count;
            // Moves the cursor to the end on every change, which afterTextChanged relies on as the
            // end of the cut.
            reasonInput.setSelection(reasonInput.length());
            currentLength = reasonInput.length();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            lengthCounter.setText(currentLength + "/" + maxLength);
            if (currentLength > maxLength) {
                selectionEnd = reasonInput.getSelectionEnd();
                // Cuts from index 50 to the cursor. For example, pasting up to 53 characters with
                // the cursor at 53 runs delete(50, 53). That delete fires the watcher again, which
                // stores 50 and rewrites the counter to "50/50".
                s.delete(maxLength, selectionEnd);
            }
        }
    };
}
