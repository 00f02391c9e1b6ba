/*
 * Lets the user choose a report reason for a shared item, then hands off to ReportCommitActivity.
 * The reasons are fetched on the app executor. When the fetch succeeds, the handler builds the
 * list adapter. That adapter posts MSG_SELECT_INDEX back through the same handler with the chosen
 * id in arg1. When the commit screen returns RESULT_OK, this screen finishes too.
 */
package com.prirara.finger.gp.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter.ReportListAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.ReportInfo;
import com.prirara.finger.gp.net.ReportInfoRequest;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.view.ExpandListView;

import java.util.ArrayList;

public class ReportChooseActivity extends BaseAppCompatActivity implements
        View.OnClickListener {

    private static final int MSG_LOAD_LIST = 1;
    private static final int MSG_SELECT_INDEX = 2;
    private static final int REQUEST_REPORT_COMMIT = 3;

    private ExpandListView reportList;
    private Button nextButton;

    /**
     * Zero means no reason has been picked yet; onClick blocks going on until a nonzero id
     * arrives.
     */
    private int selectedReportId;
    private String shareId;
    private ArrayList<ReportInfo> reportInfos;

    /**
     * Created on the main thread, so list setup and selection updates run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_LIST:
                    ReportListAdapter adapter = new ReportListAdapter(
                            ReportChooseActivity.this, reportInfos, handler,
                            MSG_SELECT_INDEX);
                    reportList.setAdapter(adapter);
                    break;
                case MSG_SELECT_INDEX:
                    // The adapter passes the chosen report id in arg1.
                    selectedReportId = msg.arg1;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_content;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initData() {
        // The shared item's id is read here and passed along unchanged to the commit screen.
        shareId = getIntent().getStringExtra("shareid");
        fetchReports();
    }

    @Override
    protected void initView() {
        setToolbarTitle(getString(R.string.report_title));
        reportList = (ExpandListView) findViewById(R.id.report_content_list);
        nextButton = (Button) findViewById(R.id.report_next_button);
    }

    @Override
    protected void initListener() {

        nextButton.setOnClickListener(this);

    }

    /**
     * Runs the request off the UI thread. A null result posts nothing, so the list stays empty.
     * Without a network, only a toast is shown.
     */
    private void fetchReports() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {

                @Override
                public void run() {
                    ReportInfoRequest request = new ReportInfoRequest(
                            ReportChooseActivity.this);
                    // The field is assigned before the message is sent, so MSG_LOAD_LIST always
                    // sees the fetched list.
                    reportInfos = request.getReportInfos();
                    if (reportInfos != null) {
                        Message.obtain(handler, MSG_LOAD_LIST).sendToTarget();
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REPORT_COMMIT) {
            if (resultCode == RESULT_OK) {
                // Closes this screen only after a successful commit. Backing out of the commit
                // screen leaves the choice open.
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_next_button:
                if (selectedReportId == 0) {
                    showToast(R.string.report_choose_flag);
                } else {
                    Intent intent = new Intent(this, ReportCommitActivity.class);
                    intent.putExtra("shareid", shareId);
                    intent.putExtra("reportid", selectedReportId);
                    // Started for a result so that onActivityResult can close this screen after
                    // the commit succeeds.
                    startActivityForResult(intent, REQUEST_REPORT_COMMIT);
                }
                break;

            default:
                break;
        }

    }

}
