/*
 * Shows wallpaper labels fetched from the network in a list, inside a dialog that spans the full
 * screen width and 65% of its height. Building the dialog starts the load at once: it clears the
 * label preferences and runs WallpaperLabelApi on the application's executor. The result then goes
 * to the handler, which attaches a LabelGroupAdapter. The done and cancel buttons only act through
 * the listeners passed to the setters.
 */
package com.prirara.finger.gp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.adapter.LabelGroupAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.WpLabelResult;
import com.prirara.finger.gp.net.api.WallpaperLabelApi;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.ArrayList;

public class LabelDialog extends Dialog {

    private static final int MSG_LABELS_LOADED = 1;

    private Context context;

    private TextView confirmView, cancelView;
    private ListView labelList;
    private ArrayList<WpLabelResult> labels;

    public LabelDialog(Context context) {
        this(context, R.style.my_dialog);
    }

    public LabelDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        View view = View.inflate(context, getLayoutId(), null);
        initView(view);
        //加载列表数据
        loadLabels();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private int getLayoutId() {
        return R.layout.layout_label_dialog;
    }

    public void setDoneButton(String text, android.view.View.OnClickListener listener) {
        confirmView.setText(text);
        confirmView.setOnClickListener(listener);
    }

    public void setCancelButton(String text, android.view.View.OnClickListener listener) {
        cancelView.setText(text);
        cancelView.setOnClickListener(listener);
    }

    private void initView(View view) {
        cancelView = (TextView) view.findViewById(R.id.dialog_cancel);
        confirmView = (TextView) view.findViewById(R.id.dialog_done);
        labelList = (ListView) view.findViewById(R.id.label_infos);

        setContentView(view);

        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        attributes.width = (int) (ScreenUtils.getScreenSize(context).x * 1.);
        // Height is screen height times 0.65, cut to an int: a 1920-pixel-tall screen gives 1248.
        // The width factor 1. keeps the full width.
        attributes.height = (int) (ScreenUtils.getScreenSize(context).y * 0.65);
        this.getWindow().setAttributes(attributes);
    }

    /**
     * A field initializer runs before the constructor body, so the handler already exists when
     * loadLabels posts to it. The no-argument Handler binds to the looper of the constructing
     * thread, so the dialog must be built on a looper thread such as the main one.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LABELS_LOADED:
                    //数据加载，更新到列表
                    LabelGroupAdapter adapter = new LabelGroupAdapter(context, labels);
                    labelList.setAdapter(adapter);
                    break;
            }
        }
    };

    private void loadLabels() {
        // Both preferences are reset to empty on every construction, before the network check, so
        // they are cleared even when nothing loads.
        UserPrefs.setLabelSelection(context, "");
        UserPrefs.setLabelFilter(context, "");

        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                WallpaperLabelApi api = new WallpaperLabelApi(context);
                labels = api.fetchLabels();
                // A null result sends no message and leaves the list without an adapter.
                if (labels != null) {
                    handler.sendEmptyMessage(MSG_LABELS_LOADED);
                }
            }
        });
    }
}
