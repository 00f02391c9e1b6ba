/*
 * Shows the buyers of one shop in a paged list that loads more rows as the user scrolls. Each
 * request runs on the application executor, stores its result in fields and then messages the
 * handler, which binds or refreshes the adapter on the main thread. The first page, page 0, is
 * requested from initData. Later pages are requested from the load-more listener, and their page
 * number comes from how many rows are already held. The buyUsers list, the hasMore flag and result
 * are written on the worker thread and read on the main thread.
 */
package com.prirara.finger.gp.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.BuyUsersInfo;
import com.prirara.finger.gp.bean.BuyUsersResult;
import com.prirara.finger.gp.net.request.BuyUsersRequest;
import com.prirara.finger.gp.adapter2.BuyUsersAdapter;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.view.LoadMoreRecyclerView;

import java.util.ArrayList;

public class BuyUsersActivity extends BaseAppCompatActivity {

    private static final int MSG_HIDE_LOADING = 1;
    /**
     * Shifting 1 gives 16 here and 32 on the next line, so the three message codes stay distinct.
     */
    private static final int MSG_LOAD_MORE = MSG_HIDE_LOADING<<4;
    private static final int MSG_NO_MORE = MSG_HIDE_LOADING<<5;
    private LoadMoreRecyclerView listView;
    private BuyUsersAdapter adapter;
    /**
     * Starts empty so refreshList can bind an adapter even when the first request fails. It is
     * replaced by the first page's list, and later pages are appended to it in place.
     */
    private ArrayList<BuyUsersInfo> buyUsers = new ArrayList<>();
    private BuyUsersResult result;
    private int shopId;
    /**
     * Written only by loadNextPage; the first page is always requested as 0.
     */
    private int page = 0;
    private View loadingLayout;
    /**
     * Copied from the server's more flag. loadNextPage requests only while it is true, and
     * otherwise posts MSG_NO_MORE.
     */
    private boolean hasMore;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_shop_buyusers;
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        // Falls back to 0 when the caller passes no shopid extra.
        shopId = intent.getIntExtra("shopid", 0);
    }

    @Override
    protected void initViews() {
        setToolbarTitle(getString(R.string.shop_buy_users));
        listView = (LoadMoreRecyclerView) findViewById(R.id.shop_buyusers_list);
        loadingLayout = findViewById(R.id.loading_hint_layout);
    }

    @Override
    protected void setListeners() {
        listView.setLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Defers the request by 200 ms through the view's message queue rather than
                // starting it inside the callback.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextPage();
                    }
                },200);
            }
        });
    }

    @Override
    protected void initData() {
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The loading layout stays visible until MSG_HIDE_LOADING arrives or the network check in
        // loadFirstPage fails.
        loadingLayout.setVisibility(View.VISIBLE);
        loadFirstPage();
    }

    private void loadFirstPage() {
        // When offline nothing is requested, and the loader is hidden here on the calling thread.
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    BuyUsersRequest request = new BuyUsersRequest(BuyUsersActivity.this);
                    result = request.getBuyUsers(shopId,0);
                    // A null result is logged, the loading layout is hidden and the list is
                    // bound with no rows.
                    if (result!=null) {
                        buyUsers = result.buyuser;
                        hasMore = result.more;
                        handler.sendEmptyMessage(MSG_HIDE_LOADING);
                    }else {
                        LogUtils.d("BuyUsersActivity request 0 result is null");
                        handler.sendEmptyMessage(MSG_HIDE_LOADING);
                    }

                }
            });
        }else {
            loadingLayout.setVisibility(View.GONE);
            showMessage(R.string.network_not_available);
        }
    }

    private void loadNextPage() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (buyUsers!=null) {
                        int size = buyUsers.size();
                        // The page index is the number of rows held divided by a page size of 15.
                        // With 30 rows page 2 is requested; 20 rows give page 1.
                        page = size/15;
                    }else {
                        page = 0;
                    }
                    if (hasMore) {
                        BuyUsersRequest request = new BuyUsersRequest(BuyUsersActivity.this);
                        result = request.getBuyUsers(shopId,page);
                        if (result!=null) {
                            ArrayList<BuyUsersInfo> users = result.buyuser;
                            hasMore = result.more;
                            // MSG_LOAD_MORE appends the rows on the main thread, refreshes the
                            // adapter and ends the load-more indicator.
                            handler.sendMessage(handler.obtainMessage(MSG_LOAD_MORE,users));
                        }else {
                            LogUtils.d("loadMoreBuyUserData request result is null!");
                            // A null payload still reaches MSG_LOAD_MORE so the load-more
                            // indicator is ended.
                            handler.sendMessage(handler.obtainMessage(MSG_LOAD_MORE,null));
                        }

                    }else {
                        handler.sendEmptyMessage(MSG_NO_MORE);
                    }
                }
            });
        }else {
            listView.finishLoadingMore();
            showMessage(R.string.network_not_available);
        }
    }

    /**
     * With isMore true it only closes the load-more indicator. Otherwise it binds buyUsers to the
     * list.
     */
    private void refreshList(boolean isMore) {
        if (isMore) {
            listView.finishLoadingMore();
        }else {
            // The first call creates the adapter over buyUsers and enables auto-loading from
            // hasMore. Later calls hand the list to the existing adapter and tell the view to
            // redraw.
            if (adapter==null) {
                adapter = new BuyUsersAdapter(this,buyUsers);
                listView.setAdapter(adapter);
                listView.setAutoLoadMoreEnable(hasMore);
            }else {
                adapter.setUsers(buyUsers);
                listView.notifyDataChanged();
            }
        }
    }

    /**
     * Built with no looper argument during construction, so it is tied to the activity's main
     * thread and every case below runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_LOADING:
                    loadingLayout.setVisibility(View.GONE);
                    refreshList(false);
                    break;
                case MSG_LOAD_MORE: {
                    @SuppressWarnings("unchecked")
                    ArrayList<BuyUsersInfo> users = (ArrayList<BuyUsersInfo>) msg.obj;
                    // A null or empty page leaves the list untouched. A non-empty one is appended
                    // and rebound before the indicator is closed.
                    if (users!=null&&users.size()>0) {
                        buyUsers.addAll(users);
                        refreshList(false);
                    }
                    refreshList(true);
                    break;
                }
                case MSG_NO_MORE:
                    listView.finishLoadingMore();
                    // Turns off auto-loading so further scrolling sends no request, then shows the
                    // empty-list hint.
                    listView.setAutoLoadMoreEnable(false);
                    showMessage(R.string.hint_list_empty);
                    break;
            }
        }
    };
}
