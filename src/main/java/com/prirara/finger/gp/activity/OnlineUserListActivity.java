/*
 * Loads one list of users from the server and shows it, picking the request by the "friend_type"
 * intent extra: 0 is the friend list, 1 the follower list, and 2 or 3 a FriendSearchRequest in
 * mode 0 or 1 for the "friend_uid" extra. The request runs on the shared executor, stores its
 * result in users and posts MSG_LOAD_DONE. The handler, on the main thread, then either shows the
 * empty hint or sets an OnlineUserAdapter. A custom centered toast is built once in initViews and
 * handed to that adapter.
 */
package com.prirara.finger.gp.activity;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter.OnlineUserAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.net.friend.FollowerListRequest;
import com.prirara.finger.gp.net.friend.FriendListRequest;
import com.prirara.finger.gp.net.friend.FriendSearchRequest;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.ScreenUtils;

import java.util.ArrayList;

public class OnlineUserListActivity extends BaseAppCompatActivity{
    private static final int MSG_LOAD_DONE = 0x10;
    private String option;
    private int friendType;
    private ListView listView;
    private View loadingView;
    private ProgressBar progressBar;
    private TextView hintView;
    /**
     * Written on the executor thread, then read by the handler once MSG_LOAD_DONE arrives.
     */
    private ArrayList<OnlineUserInfo> users;
    private String friendUid;
    /**
     * Built in initToast and passed to OnlineUserAdapter together with friendType.
     */
    private Toast toast;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_LOAD_DONE:
                    // Null and empty results both show the empty-list hint with the spinner
                    // hidden; a new adapter is set each time a non-empty load finishes.
                    if (users == null || users.size() == 0){
                        loadingView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        hintView.setText(R.string.hint_list_empty);
                    }else{
                        loadingView.setVisibility(View.GONE);
                        OnlineUserAdapter adapter = new OnlineUserAdapter(OnlineUserListActivity.this, users, friendType,toast);
                        listView.setAdapter(adapter);
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_user_list;
    }

    @Override
    protected void initParams() {
        // option becomes the title text; friend_uid is only used by the search types 2 and 3.
        option = this.getIntent().getStringExtra("friend_option");
        friendType = this.getIntent().getIntExtra("friend_type", 0);
        friendUid = this.getIntent().getStringExtra("friend_uid");
    }

    @Override
    protected void initViews() {
        setTitleText(option);
        listView = (ListView) findViewById(R.id.list_my_friend);
        loadingView = findViewById(R.id.my_friend_loading);
        progressBar = (ProgressBar) findViewById(R.id.loading_hint_progress);
        hintView = (TextView) findViewById(R.id.loading_hint_textview);
        // initToast reads friendType to choose the toast text, so initParams must have run before
        // initViews.
        initToast();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        loadUsers();
    }

    private void loadUsers(){
        if (NetworkUtils.isNetworkAvailable(this)){
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A friendType outside 0 to 3 sends no message, leaving the loading view in
                    // its initial state.
                    if (friendType == 0){
                        FriendListRequest request = new FriendListRequest(OnlineUserListActivity.this);
                        users = request.fetch();
                        handler.sendEmptyMessage(MSG_LOAD_DONE);
                    }else if (friendType == 1){
                        FollowerListRequest request = new FollowerListRequest(OnlineUserListActivity.this);
                        users = request.fetch();
                        handler.sendEmptyMessage(MSG_LOAD_DONE);
                    }else if (friendType == 2){
                        // Types 2 and 3 differ only in the second constructor argument, 0 or 1,
                        // and both search for friendUid.
                        FriendSearchRequest request = new FriendSearchRequest(OnlineUserListActivity.this, 0);
                        users = request.fetch(friendUid);
                        handler.sendEmptyMessage(MSG_LOAD_DONE);
                    }else if (friendType == 3){
                        FriendSearchRequest request = new FriendSearchRequest(OnlineUserListActivity.this, 1);
                        users = request.fetch(friendUid);
                        handler.sendEmptyMessage(MSG_LOAD_DONE);
                    }
                }
            });
        }else{
            // Without network no request is made; the loading area shows the network hint instead
            // of a spinner.
            loadingView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            hintView.setText(R.string.network_not_available);
        }
    }

    private void initToast() {
        View view = getLayoutInflater().inflate(R.layout.toast_locker_style_set_tip,
                (ViewGroup) findViewById(R.id.toast_rl));   //自定义的xml文件
        TextView text = (TextView)view.findViewById(R.id.toast_tip); //R.id.toast_tip 是toast_locker_style_set_tip.xml中的文本框
        // Type 1 gets the follow_cancel text and type 2 follow_success; types 0 and 3 keep the
        // text from the layout.
        if (friendType == 1) {
            text.setText(this.getResources().getString(R.string.follow_cancel));
        } else if (friendType == 2) {
            text.setText(this.getResources().getString(R.string.follow_success));
        }
        toast = new Toast(this);          //创建一个toast对象
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);       //显示的时长
        toast.setView(view);              //将view显示出来

        TextView textView = (TextView)view.findViewById(R.id.toast_tip);//toast中显示的文本
        //动态设置文本高宽
        Point Size = ScreenUtils.getScreenSize(this);
        // The toast text box is two thirds of the screen width and a quarter of that high, e.g. a
        // 1080 px wide screen gives 720 by 180 px.
        int customToastWidth = 2*Size.x/3;
        int customToastHeight=customToastWidth/4;
        // The text view's existing params object is changed in place, and this cast needs those
        // params to be RelativeLayout params, so the toast_tip view must sit in a RelativeLayout.
        RelativeLayout.LayoutParams l=(RelativeLayout.LayoutParams)textView.getLayoutParams();
        l.width=customToastWidth;
        l.height=customToastHeight;

    }
}
