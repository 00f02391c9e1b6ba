/*
 * Shows a paged feed of CommunicationInfo items with pull-to-refresh, load-more and likes, plus a
 * toolbar menu that picks images or opens OnlineUserWorksActivity or DaziActivity. Fetches run on
 * the application executor and post results to a main-thread handler, which updates the list and
 * adapter. communicationList, pageIndex and hasMore are therefore shared between the two threads.
 * loadFirstPage builds the adapter, refreshList prepends page-0 items not yet in the list, and
 * loadMore appends the page at pageIndex; a page with fewer than 12 items ends paging.
 */
package com.prirara.finger.gp.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter2.CommunicationAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.CommunicationInfo;
import com.prirara.finger.gp.multiimage.ImagePicker;
import com.prirara.finger.gp.net.CommunicationApi;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.PraiseHelper;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.CommunicationOptionDialog;
import com.prirara.finger.gp.view.LoadMoreRecyclerView;

import java.util.ArrayList;

/**
 * Implementing OnActionListener lets the adapter's like taps reach onPraise and onCancelPraise
 * once updateList has set the listener.
 */
public class UserCommunicationActivity extends BaseAppCompatActivity implements CommunicationAdapter.OnActionListener{

    // request code
    protected static final int REQUEST_STORAGE = 101;
    /**
     * These message codes are posted by the executor jobs below and, for the last two, by
     * PraiseHelper.
     */
    private static final int MSG_FIRST_PAGE_LOADED = 1;
    private static final int MSG_SHOW_LIST = 2;
    private static final int MSG_PAGE_LOADED = 3;
    private static final int MSG_NO_MORE_DATA = 4;
    private static final int MSG_REFRESH_NEW_DATA = 5;
    private static final int MSG_REFRESH_NO_DATA = 6;
    private static final int MSG_ACTION_RESULT = 7;
    private static final int MSG_SERVER_ERROR = 8;

    /**
     * Values of arg1 for MSG_ACTION_RESULT: SUCCESS adds a like to the stored position and FAILURE
     * removes it.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_FAILURE = 1;

    // 刷新布局
    private SwipeRefreshLayout swipeRefreshLayout;
    // 资讯列表
    private LoadMoreRecyclerView recyclerView;
    // 适配器
    private CommunicationAdapter adapter;
    // 等待
    private View waitView;
    // 点赞条目
    private int position;

    /**
     * Decides whether loadMore fetches anything and whether auto load-more is enabled. It is
     * written on executor threads alongside pageIndex, the next page number to request.
     */
    boolean hasMore;
    // 分享集合
    private ArrayList<CommunicationInfo> communicationList;
    // 当前页标
    private int pageIndex = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_communication;
    }

    @Override
    protected void readIntentData() {

    }

    @Override
    protected void initViews() {
        setToolbarTitle(getString(R.string.home_discovery_communication));

        // 刷新
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.communication_swiperefresh_layout);
        // 内容
        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.communication_info_list);
        // 等待
        waitView = findViewById(R.id.communication_wait);
    }

    @Override
    protected void initListeners() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator stays on until a handler message or the no-network branch of
                // refreshList turns it off.
                swipeRefreshLayout.setRefreshing(true);
                // 加载资讯列表
                refreshList();
            }
        });

        recyclerView.setLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Delays loading by 200 ms; the runnable runs on the UI thread and then queues the
                // fetch.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                }, 200);
            }
        });
    }

    @Override
    protected void initData() {
        // The wait view stays visible until a first-page message or the no-network branch hides
        // it.
        waitView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_assist_normal_color);
        recyclerView.setHasFixedSize(true);
        recyclerView.setTouchEnable(true);
        // 加载首页数据
        loadFirstPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 回到首页并刷新
        pageIndex = 0;
        // Resetting pageIndex to 0 makes loadFirstPage fetch the first page again and rebuild the
        // adapter.
        loadFirstPage();
    }

    /**
     * 创建右上角菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 创建菜单项
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        //右上角菜单
        MenuItem rightItem = menu.findItem(R.id.right_top_menu);
        // Replaces the menu item's default view with a custom layout whose text view carries the
        // camera icon.
        rightItem.setActionView(R.layout.toolbar_menu_view);
        //菜单view
        View menuView = rightItem.getActionView();
        if (menuView != null) {
            TextView publishView = (TextView) menuView.findViewById(R.id.toolbar_option);

            Drawable drawable = getResources().getDrawable(R.drawable.menu_ico_camera);
            if (drawable != null) {
                // setCompoundDrawables draws with the drawable's existing bounds, so the bounds
                // are set from its minimum size first; with zero bounds, nothing would show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }

            publishView.setCompoundDrawables(null, null, drawable, null);
            // An empty label leaves only the icon.
            publishView.setText("");

            // Each tap creates a new option dialog and attaches the listener after showing it.
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //弹出选择层
                    CommunicationOptionDialog dialog = new CommunicationOptionDialog();
                    dialog.show(getFragmentManager(),"communicationDialog");
                    dialog.setOptionListener(new CommunicationOptionDialog.OptionListener() {
                        @Override
                        public void onPickImage() {
                            openImagePicker();
                        }

                        @Override
                        public void onUserWorks() {
                            openUserWorks();
                        }

                        @Override
                        public void onDazi() {
                            openDazi();
                        }
                    });
                }
            });
        }

        return true;
    }

    /**
     * 打开图片选择器
     */
    private void openImagePicker(){
        // 读内存卡权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // On API 16 and above, without READ_EXTERNAL_STORAGE, this asks for the permission
            // with REQUEST_STORAGE. A grant makes onRequestPermissionsResult call openImagePicker
            // again, which then reaches the picker.
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.mis_permission_rationale), REQUEST_STORAGE);
        } else {
            // Reached on API levels below 16 or when the permission is already held.
            ImagePicker.getInstance().start(this);
        }

    }

    /**
     * 打开主页
     */
    private void openUserWorks(){
        // A logged-in user gets their own uid, nick, avatar and sign from preferences plus
        // for_publish true; otherwise the login screen opens.
        if (UserPrefs.isUserLogin(this)) {
            Intent intent = new Intent(this, OnlineUserWorksActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("uid", UserPrefs.getUid(this));
            bundle.putString("nick", UserPrefs.getNick(this));
            bundle.putString("avatar", UserPrefs.getAvatar(this));
            bundle.putString("sign", UserPrefs.getSign(this));
            intent.putExtras(bundle);
            intent.putExtra("for_publish", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
        }

    }

    /**
     * 跳转约 界面
     */
    private void openDazi(){
        // Uses the same login gate as openUserWorks.
        if (UserPrefs.isUserLogin(this)){

            Intent intent = new Intent(this,DaziActivity.class);
            startActivity(intent);

        }else{
            Intent intent = new Intent(this,UserLoginActivity.class);
            startActivity(intent);
        }

    }

    /**
     * 申请权限
     */
    private void requestPermission(final String permission, String rationale,
                                     final int requestCode) {
        // When the system asks for an explanation, a dialog appears first. OK sends the request,
        // while Cancel has a null listener, so the dialog just closes without requesting.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(UserCommunicationActivity.this,
                                            new String[]{permission},
                                            requestCode);
                                }
                            })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            // Without a rationale, the request goes to the system directly.
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
                // An empty grantResults array or a denial does nothing; only a grant retries
                // opening the picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                }
                break;
            default:
                // Other request codes are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * 更新info列表
     *
     * @param refresh true：加载更多后刷新列表，false：重新设置首页列表
     */
    private void updateList(boolean refresh) {
        // On the load-more path, MSG_SHOW_LIST has already appended the items, so only the loading
        // footer is stopped.
        if (refresh) {
            // 刷新列表
            recyclerView.finishLoadingMore();
        } else {
            // 刷新首页
            swipeRefreshLayout.setRefreshing(false);

            // The first-page path builds a new layout manager and adapter over the current
            // communicationList each time it runs.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            adapter = new CommunicationAdapter(this, communicationList);

            recyclerView.setAdapter(adapter);
            recyclerView.setHeaderEnable(true);
            recyclerView.setModifyBgEnable(true);
            recyclerView.setHeaderLayoutId(R.layout.layout_communication_head);
            // Auto load-more follows hasMore as it stands when the first page arrives.
            recyclerView.setAutoLoadMoreEnable(hasMore);

            // The like listener is attached only here, so likes work only after a first-page
            // message.
            adapter.setActionListener(this);

        }
    }

    /**
     * 加载首页
     */
    private void loadFirstPage() {
        if (NetworkUtils.isNetworkAvailable(this)){
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommunicationApi api = new CommunicationApi(UserCommunicationActivity.this);
                    // Assigned on the executor thread and read later by the handler on the UI
                    // thread.
                    communicationList = api.getCommunications(pageIndex);

                    if (communicationList != null){
                       // With 12 items at page 0, hasMore becomes true and pageIndex becomes 1.
                       // With 5 items, hasMore is false and pageIndex stays 0.
                       if (communicationList.size() < 12){
                           hasMore = false;
                       }else {
                           hasMore = true;
                           pageIndex++;
                       }
                        handler.sendEmptyMessage(MSG_FIRST_PAGE_LOADED);
                    }else {
                       hasMore = false;
                        // A null result still rebuilds the list through MSG_PAGE_LOADED, with
                        // hasMore false so auto load-more stays off.
                        handler.sendEmptyMessage(MSG_PAGE_LOADED);
                    }
                }
            });
        }else {

            // With no network, the wait view and refresh indicator are cleared so they do not spin
            // forever.
            waitView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            showToast(R.string.network_not_available);
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList() {

        if (NetworkUtils.isNetworkAvailable(this)){

            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommunicationApi api = new CommunicationApi(UserCommunicationActivity.this);
                    // Always fetches page 0, and neither pageIndex nor hasMore is touched here.
                    ArrayList<CommunicationInfo> newCommunicationList = api.getCommunications(0);
                    // With no list yet, the fetched page is adopted whole and goes through the
                    // first-page path.
                    if (newCommunicationList != null && communicationList == null){
                        communicationList = newCommunicationList;
                        handler.sendEmptyMessage(MSG_FIRST_PAGE_LOADED);
                    } else if (newCommunicationList != null){
                        ArrayList<CommunicationInfo> newItems = new ArrayList<CommunicationInfo>();
                        for (CommunicationInfo info : newCommunicationList){
                            // contains compares with CommunicationInfo's equals. For example, with
                            // the list A, B, C and a fetch of D, A, B, only D becomes new.
                            if (!communicationList.contains(info)){
                                newItems.add(info);
                            }
                        }

                        // 是否有新文章
                        if (!newItems.isEmpty()){
                            // The new items travel in obj and are prepended on the UI thread.
                            handler.obtainMessage(MSG_REFRESH_NEW_DATA, newItems).sendToTarget();
                        }else{
                            handler.sendEmptyMessage(MSG_REFRESH_NO_DATA);
                        }
                    } else {
                        // A null fetch is treated like no new data and only stops the indicator.
                        handler.sendEmptyMessage(MSG_REFRESH_NO_DATA);
                    }
                }
            });
        }else {
            waitView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            showToast(R.string.network_not_available);
        }
    }

    /**
     * 刷新下一页
     */
    private void loadMore() {

        if (NetworkUtils.isNetworkAvailable(this)) {

            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // When hasMore is false, nothing is fetched or posted.
                    if (hasMore) {
                        CommunicationApi api = new CommunicationApi(UserCommunicationActivity.this);
                        ArrayList<CommunicationInfo> newCommunicationList = api.getCommunications(pageIndex);
                        if (newCommunicationList != null && newCommunicationList.size() > 0) {
                            // The message is posted before pageIndex is incremented. For example,
                            // fetching page 1 appends its items and leaves pageIndex at 2.
                            handler.obtainMessage(MSG_SHOW_LIST, newCommunicationList).sendToTarget();

                            hasMore = true;
                            pageIndex++;

                        } else {
                            // An empty or null page ends paging.
                            hasMore = false;
                            handler.sendEmptyMessage(MSG_NO_MORE_DATA);
                        }
                    }
                }
            });

        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Created on the main thread, so each branch may update views; obj payloads are lists built by
     * executor jobs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // 首次加载成功
                case MSG_FIRST_PAGE_LOADED:
                    waitView.setVisibility(View.GONE);
                    updateList(false);
                    break;

                // 显示列表
                case MSG_SHOW_LIST:
                    // The unchecked cast relies on loadMore posting an ArrayList of
                    // CommunicationInfo.
                    communicationList.addAll((ArrayList<CommunicationInfo>) msg.obj);
                    updateList(true);
                    break;

                // 第一页加载失败
                case MSG_PAGE_LOADED:
                    waitView.setVisibility(View.GONE);
                    // A failed first load still goes through updateList(false), using whatever
                    // communicationList holds.
                    updateList(false);
                    break;

                // 无更多数据
                case MSG_NO_MORE_DATA:
                    showToast(R.string.hint_list_empty);
                    recyclerView.finishLoadingMore();
                    // Disabling auto load-more stops further scroll-triggered fetches until the
                    // adapter is rebuilt.
                    recyclerView.setAutoLoadMoreEnable(false);
                    break;

                // 刷新到新数据
                case MSG_REFRESH_NEW_DATA:
                    // Inserts at index 0, so refreshed items appear above the existing ones.
                    communicationList.addAll(0, (ArrayList<CommunicationInfo>) msg.obj);
                    swipeRefreshLayout.setRefreshing(false);
                    recyclerView.notifyDataChanged();
                    break;

                // 刷新无新数据
                case MSG_REFRESH_NO_DATA:
                    swipeRefreshLayout.setRefreshing(false);
                    break;

                // 操作结果
                case MSG_ACTION_RESULT: // 点赞结果
                   // Applies the result to the position stored by the most recent onPraise or
                   // onCancelPraise call.
                   if (msg.arg1 == RESULT_SUCCESS){ // 点赞成功
                       adapter.addPraise(position);
                       recyclerView.notifyItemChangedAt(position);

                   }else if (msg.arg1 == RESULT_FAILURE){ // 取消成功
                       adapter.removePraise(position);
                       recyclerView.notifyItemChangedAt(position);
                   }
                    break;


                // 服务器错误
                case MSG_SERVER_ERROR:
                    // Shown for the server-error code that PraiseHelper was given.
                    Toast.makeText(UserCommunicationActivity.this,"服务器出错！",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 点赞
     */
    @Override
    public void onPraise(String shareId, int position) {
        // The row is stored before the request so the result message can find it; a later tap
        // before the result arrives replaces it.
        this.position = position;
        // Passes 0 for a like, with MSG_ACTION_RESULT for results and MSG_SERVER_ERROR for errors.
        PraiseHelper.sendPraise(this,shareId,0,handler,MSG_ACTION_RESULT,MSG_SERVER_ERROR);
    }

    /**
     * 取消点赞
     */
    @Override
    public void onCancelPraise(String shareId, int position) {
        this.position = position;
        // Passes 1 for removing a like, with the same handler codes as onPraise.
        PraiseHelper.sendPraise(this,shareId,1,handler,MSG_ACTION_RESULT,MSG_SERVER_ERROR);
    }
}
