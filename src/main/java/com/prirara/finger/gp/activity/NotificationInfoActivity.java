/*
 * Shows either notifications or moment comments, chosen by the "from" intent extra read in
 * initParams. With from 1, it fetches notifications after the stored last id on the shared
 * executor and hands them to the main-thread handler. The handler saves each one in
 * NotificationDao, redraws the list from the whole table, stores the highest id in UserPrefs and
 * switches from to 0. With from 0 or 3, onResume fills the list from NotificationDao or
 * MomentCommentDao, and onDestroy closes the DAO that matches the current from value.
 */
package com.prirara.finger.gp.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter.MomentCommentAdapter;
import com.prirara.finger.gp.adapter.NotificationAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.MomentCommentInfo;
import com.prirara.finger.gp.bean.NotificationInfo;
import com.prirara.finger.gp.bean.NotificationInfoResult;
import com.prirara.finger.gp.data.MomentCommentDao;
import com.prirara.finger.gp.data.NotificationDao;
import com.prirara.finger.gp.net.NotificationInfoRequest;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.ArrayList;

public class NotificationInfoActivity extends BaseAppCompatActivity {
    private static final int MSG_LOAD = 1;

    private ListView listView;
    // 0: local notifications, 1: fetch from server, 3: moment comments
    private int from;
    /**
     * Read from UserPrefs.getLastNotificationId, passed to fetch as the starting point, and then
     * replaced by the highest id received.
     */
    private int userId;

    /**
     * Written by the executor thread in loadNotifications and read on the main thread in the
     * handler; it stays null until a fetch returns a result.
     */
    ArrayList<NotificationInfo> notifications;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_info;
    }

    @Override
    protected void initParams() {
        from = this.getIntent().getIntExtra("from", 0);
    }

    @Override
    protected void initViews() {
        if (from == 3){
            // Moment-comment mode shows an empty title; every other mode uses the notification
            // title.
            setTitleText("");
        }else
            setTitleText(getString(R.string.title_activity_nitification));

        listView = (ListView) findViewById(R.id.notification_info_list);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // Only mode 1 fetches from the server; modes 0 and 3 fill their lists from onResume
        // instead.
        if (from == 1){
            userId = UserPrefs.getLastNotificationId(this);
            loadNotifications();
        }
    }

    private void loadNotifications() {
        if (NetworkUtils.isNetworkAvailable(this)){
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    NotificationInfoResult result = new NotificationInfoRequest(NotificationInfoActivity.this).fetch(userId);
                    // A null result sends no message, so the list stays empty and from stays 1.
                    if (result != null){
                        notifications = result.info;
                        NotificationInfoActivity.this.handler.sendEmptyMessage(MSG_LOAD);
                    }

                }
            });
        }else{
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Created on the main thread with its default Looper, so handleMessage runs on the UI thread
     * and may touch listView and the DAO.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_LOAD:
                    if (notifications != null){
                        for (NotificationInfo info : notifications){
                            // Rows are inserted before showNotifications because the redraw
                            // queries the whole table, so the new rows appear in it.
                            NotificationDao.getInstance(NotificationInfoActivity.this).insert(info);
                        }
                        showNotifications();
                        // The saved id becomes the cursor for the next fetch; from becomes 0 so
                        // later onResume calls redraw from the DAO and onDestroy closes
                        // NotificationDao.
                        userId = findMaxId(notifications);
                        UserPrefs.setLastNotificationId(NotificationInfoActivity.this, userId);
                        from = 0;
                    }else{
                        showNotifications();
                    }
                    break;
            }
        }
    };

    /**
     * Returns the largest id in the list, e.g. ids 5, 9, 7 give 9; an empty list returns the
     * current userId so the stored cursor does not move back.
     */
    private int findMaxId(ArrayList<NotificationInfo> notifications){
        if (notifications.isEmpty()) {
            return userId;
        }
        int max = notifications.get(0).getId();
        for(NotificationInfo info : notifications){
            max = info.getId() >= max ? info.getId() : max;
        }
        return max;
    }

    /**
     * Builds a new adapter from every stored notification, not only the ones just fetched.
     */
    private void showNotifications(){
        ArrayList<NotificationInfo> notifications = NotificationDao.getInstance(this).queryAll();
        NotificationAdapter adapter = new NotificationAdapter(this, notifications);
        listView.setAdapter(adapter);
    }

    private void showMomentComments(){
        ArrayList<MomentCommentInfo> comments = MomentCommentDao.getInstance(this).queryAll();
        MomentCommentAdapter adapter = new MomentCommentAdapter(this, comments);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (from == 0){
            showNotifications();
        }else if (from == 3){
            showMomentComments();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes only the DAO for the current mode; from is 0 after a fetch that returned a
        // result.
        if (from == 0){
            NotificationDao.getInstance(this).close();
        }else if (from == 3){
            MomentCommentDao.getInstance(this).close();
        }
    }
}
