/*
 * Shows another user's published moments as a paged list under a collapsing header with their
 * avatar and space background image. The base activity's hooks read the uid, nick, avatar and sign
 * extras, bind views and listeners, then setupViews starts loadFirstPage. Fetches run on the
 * application executor and report back through the handler, which alone touches the views. page
 * and hasMore are shared between those background runnables and the UI thread: a fetched page of
 * 12 or more items advances page and keeps loading on, while a shorter or empty page ends paging.
 */
package com.prirara.finger.gp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter2.OtherMomentsAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.CommunicationInfo;
import com.prirara.finger.gp.image.ImageDisplayer;
import com.prirara.finger.gp.api.UserMomentsRequest;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.view.LoadMoreRecyclerView;

import java.util.ArrayList;

public class OtherUserMomentsActivity extends BaseAppCompatActivity {

    /**
     * Request code checked in onActivityResult; a RESULT_OK result under this code carrying a
     * "position" extra removes that item from the list.
     */
    public static final int REQUEST_ITEM_DELETE = 256;

    /**
     * What codes posted by the loader runnables to the main-thread handler; each case below
     * changes views, so it must run there.
     */
    private static final int MSG_SHOW_LIST = 1;
    private static final int MSG_LOAD_MORE_DONE = 2;
    private static final int MSG_SHOW_EMPTY = 3;
    private static final int MSG_NO_MORE = 4;

    private String userId;
    private String nickName;
    private String avatarUrl;
    private String signature;

    private CollapsingToolbarLayout toolbarLayout;

    private ImageView headBgView;
    private ImageView avatarView;
    private LoadMoreRecyclerView momentsList;
    private View loadingView;
    private TextView emptyView;

    private ArrayList<CommunicationInfo> moments;
    private OtherMomentsAdapter adapter;

    /**
     * Index of the next page to request; starts at 0 and is incremented only after a full page of
     * 12 or more items arrives.
     */
    private int page = 0;
    /**
     * Whether another page may exist; written by the loader runnables and read by loadNextPage's
     * runnable before it fetches.
     */
    boolean hasMore;

    /**
     * Becomes true once the first page has been shown; until then avatar taps are ignored.
     */
    private boolean profileReady = false;

    /**
     * Created on the main thread, so handleMessage runs there and can update views on behalf of
     * executor threads.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_SHOW_LIST:
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    showMoments(false);
                    break;

                case MSG_LOAD_MORE_DONE:
                    // msg.obj is the page list built in loadNextPage; it is appended to the list
                    // already shown.
                    moments.addAll((ArrayList<CommunicationInfo>) msg.obj);
                    showMoments(true);
                    break;

                case MSG_SHOW_EMPTY:
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    break;

                case MSG_NO_MORE:
                    showToast(R.string.hint_list_empty);
                    // Stops the footer spinner and disables auto loading so reaching the end no
                    // longer triggers onLoadMore.
                    momentsList.finishLoadingMore();
                    momentsList.setAutoLoadMoreEnable(false);
                    break;

            }
        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_others_moments;
    }

    @Override
    protected void readExtras() {
        userId = getIntent().getStringExtra("uid");
        nickName = getIntent().getStringExtra("nick");
        avatarUrl = getIntent().getStringExtra("avatar");
        signature = getIntent().getStringExtra("sign");
    }

    @Override
    protected void findViews() {
        setupToolbar("");
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.others_moments_collapsingtoolbarlayout);
        headBgView = (ImageView) findViewById(R.id.others_user_headbg);
        avatarView = (ImageView) findViewById(R.id.others_user_image);
        momentsList = (LoadMoreRecyclerView) findViewById(R.id.others_moments_list);
        loadingView = findViewById(R.id.others_moments_wait);
        emptyView = (TextView) findViewById(R.id.others_moments_no_publish);
    }

    @Override
    protected void bindListeners() {
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Waits for showMoments(false); the works screen then gets the same uid, nick,
                // avatar and sign extras this screen received.
                if(profileReady) {
                    Intent intent = new Intent(OtherUserMomentsActivity.this, OnlineUserWorksActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", userId);
                    bundle.putString("nick", nickName);
                    bundle.putString("avatar", avatarUrl);
                    bundle.putString("sign", signature);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        momentsList.setLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The fetch is deferred by 200 ms before loadNextPage runs.
                momentsList.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadNextPage();
                    }
                }, 200);
            }
        });
    }

    @Override
    protected void setupViews() {
        // The nickname is parsed as HTML, so markup or entities in it are rendered instead of
        // shown literally.
        toolbarLayout.setTitle(Html.fromHtml(nickName));
        toolbarLayout.setExpandedTitleColor(Color.WHITE);
        toolbarLayout.setCollapsedTitleTextColor(Color.WHITE);

        loadingView.setVisibility(View.VISIBLE);
        momentsList.setHasFixedSize(true);
        momentsList.setTouchEnable(true);

        // 加载用户的第一页动态
        loadFirstPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem rightMenuItem = menu.findItem(R.id.right_top_menu);
        rightMenuItem.setActionView(R.layout.toolbar_menu_view);
        View view = rightMenuItem.getActionView();
        if (view != null) {
            TextView rightOptionText = (TextView) view.findViewById(R.id.toolbar_option);
            rightOptionText.setCompoundDrawables(null, null, null, null);
            rightOptionText.setText("");
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for REQUEST_ITEM_DELETE are handled; a missing "position" extra defaults to
        // -1 and leaves the list unchanged.
        if(requestCode == REQUEST_ITEM_DELETE) {
            if (resultCode == RESULT_OK && data != null) {
                // 有主题是在当前页被删除的
                int removedPosition = data.getIntExtra("position", -1);
                if (removedPosition != -1) {
                    // 执行删除，更新UI
                    adapter.removeItem(removedPosition);
                    // The adapter used here is the one created in showMoments(false), so this path
                    // relies on the first page having been shown.
                    momentsList.notifyItemRemovedAt(removedPosition);
                }
            }
        }
    }

    /**
     * Finishes a load-more round when isAppend is true; otherwise does the one-time setup after
     * the first page: loads the avatar and the header background taken from the first moment's
     * magic_spaceimage, attaches a vertical list and adapter, enables load-more according to
     * hasMore and unlocks avatar taps.
     */
    private void showMoments(boolean isAppend) {
        if (isAppend) {
            momentsList.finishLoadingMore();
        } else {
            // MSG_SHOW_LIST is sent only when moments holds at least one item, so get(0) has an
            // element here.
            String spaceImg = moments != null ? moments.get(0).magic_spaceimage : "";
            ImageDisplayer.getInstance().displayImage(avatarUrl, avatarView, R.drawable.visitor);
            ImageDisplayer.getInstance().displayImage(spaceImg, headBgView, R.drawable.userzone_background);
            // Layout Manager
            momentsList.setLayoutManager(new LinearLayoutManager(this));
            adapter = new OtherMomentsAdapter(this, moments);
            momentsList.setAdapter(adapter);
            momentsList.setAutoLoadMoreEnable(hasMore);
            profileReady = true;
        }
    }

    /**
     * Fetches page 0 on the executor: 12 items give hasMore true and page 1, 5 items give hasMore
     * false with page left at 0, and a null or empty result shows the empty view. Without network
     * the spinner is hidden and a toast shown, and no retry is scheduled.
     */
    private void loadFirstPage() {
        if( NetworkUtils.isNetworkAvailable(this) ) {
            MagicApplication.getInstance().executor.execute(new Runnable() {

                @Override
                public void run() {
                    UserMomentsRequest momentsRequest = new UserMomentsRequest(OtherUserMomentsActivity.this);
                    moments = momentsRequest.getUserMoments(userId, page);
                    if(moments != null && moments.size() > 0) {
                        // 12 is treated as the page size: a shorter page means the user has no
                        // further moments.
                        if(moments.size() < 12) {
                            hasMore = false;
                        }else {
                            // 切换到下一页，为加载下一页作准备
                            hasMore = true;
                            page++;
                        }
                        handler.sendEmptyMessage(MSG_SHOW_LIST);
                    }else {
                        hasMore = false;
                        handler.sendEmptyMessage(MSG_SHOW_EMPTY);
                    }
                }
            });
        }else {
            loadingView.setVisibility(View.GONE);
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Runs from the list's load-more callback; hasMore is checked on the executor thread, and
     * every outcome posts MSG_LOAD_MORE_DONE or MSG_NO_MORE so the footer spinner is always ended.
     */
    private void loadNextPage() {
        if( NetworkUtils.isNetworkAvailable(this) ) {
            // 在有下一页的时候才加载下一页
            MagicApplication.getInstance().executor.execute(new Runnable() {

                @Override
                public void run() {
                    if(hasMore) {
                        UserMomentsRequest momentsRequest = new UserMomentsRequest(OtherUserMomentsActivity.this);
                        ArrayList<CommunicationInfo> morePage = momentsRequest.getUserMoments(userId, page);
                        if(morePage != null && morePage.size() > 0) {
                            // 如果加载回来的数据不是一页，则表示加载完毕
                            if( morePage.size() < 12) {
                                hasMore = false;
                            }else { // 如果加载回来是一页数据，则认为还有下一页
                                hasMore = true;
                                page++;
                            }
                            // The new page travels as msg.obj and is appended on the main thread,
                            // not here.
                            handler.obtainMessage(MSG_LOAD_MORE_DONE, morePage).sendToTarget();
                        }else {
                            // 没有更多了
                            hasMore = false;
                            handler.sendEmptyMessage(MSG_NO_MORE);
                        }
                    }else {
                        // 没有更多了
                        hasMore = false;
                        handler.sendEmptyMessage(MSG_NO_MORE);
                    }
                }
            });
        }else {
            // Ends the footer spinner at once, since no fetch will post a message.
            momentsList.finishLoadingMore();
            showToast(R.string.network_not_available);
        }
    }

}
