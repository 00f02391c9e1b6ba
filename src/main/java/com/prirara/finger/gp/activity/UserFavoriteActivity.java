/*
 * Shows a two-column grid of online wallpapers for the list type passed in the intent, loading
 * pages from WallpaperFeedApi. The first page is requested from loadData and on pull-to-refresh,
 * and later pages when the list asks to load more; each fetch runs on the application executor.
 * Worker threads write the shared fields result, wallpapers, hasMore and pageIndex, then post a
 * message to handler. On the UI thread, handler hides the wait layout, shows the empty layout or
 * passes the list to the adapter through updateList.
 */
package com.prirara.finger.gp.activity;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter2.OnlineWallpaperAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.bean.OnlineWallpaperResult;
import com.prirara.finger.gp.net.api.WallpaperFeedApi;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.view.LoadMoreRecyclerView;
import com.prirara.finger.gp.view.SpacingItemDecoration;

import java.util.ArrayList;

/**
 * User favorites page.
 */
public class UserFavoriteActivity extends BaseAppCompatActivity {
    private LoadMoreRecyclerView wallpaperList;
    private SwipeRefreshLayout refreshLayout;
    private OnlineWallpaperAdapter adapter;
    private RelativeLayout waitLayout;
    private RelativeLayout emptyLayout;
    private OnlineWallpaperResult result;

    /**
     * Copied from the last response's more flag. loadNextPage fetches only while it is true, and
     * the first adapter setup uses it to enable auto load-more.
     */
    private boolean hasMore;
    private int listType;
    /**
     * Replaced by the first page's list on every first-page load and added to by load-more; its
     * size also decides the next page number.
     */
    private ArrayList<OnlineWallpaperInfo> wallpapers = new ArrayList<>();
    private Point itemSize = new Point();
    private int pageIndex = 0;

    // message codes
    private static final int MSG_LOAD_DONE = 0;
    private static final int MSG_LOAD_MORE_DONE = 1;
    private static final int MSG_LIST_EMPTY = 2;
    private static final int MSG_NO_NETWORK_DATA = 4;


    @Override
    protected int getContentLayout() {
        return R.layout.activity_user_favorite;
    }

    @Override
    protected void readIntentExtras() {
        // A missing extra defaults to 0, which selects the feeds title; the same value is passed
        // to WallpaperFeedApi to choose the feed.
        listType = getIntent().getIntExtra("online_wp_type", 0);
    }

    @Override
    protected void initViews() {
        initToolbar("");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.user_favorite_swiperefresh_layout);
        wallpaperList = (LoadMoreRecyclerView) findViewById(R.id.user_favorite_wallpaper_list);
        waitLayout = (RelativeLayout) findViewById(R.id.user_favorite_wait);
        emptyLayout = (RelativeLayout) findViewById(R.id.user_favorite_nowork_remind);
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                loadFirstPage();
            }
        });
        wallpaperList.setLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // loadNextPage runs 200 ms after the load-more callback, posted through the list's
                // own message queue on the UI thread; the fetch itself then moves to the executor.
                wallpaperList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextPage();
                    }
                }, 200);
            }
        });
    }

    @Override
    protected void loadData() {
        setTitleByListType();
        // computeItemSize must fill itemSize before any load reaches updateList, because
        // updateList passes itemSize to the new adapter; the grid below uses two columns to match
        // the division by 2 there.
        computeItemSize();
        refreshLayout.setColorSchemeResources(R.color.theme_assist_normal_color);
        wallpaperList.setHasFixedSize(true);
        wallpaperList.setLayoutManager(new GridLayoutManager(this, 2));
        wallpaperList.addItemDecoration(new SpacingItemDecoration(2, 2, false));

        // The wait layout stays visible until a load message or the offline branch of
        // loadFirstPage hides it.
        waitLayout.setVisibility(View.VISIBLE);
        loadFirstPage();
    }

    private void setTitleByListType() {
        // Types 0 to 3 each pick a toolbar title; any other value keeps the empty title set in
        // initViews.
        switch (listType) {
            case 0:
                setToolbarTitle(R.string.explore_category_feeds);
                break;
            case 1:
                setToolbarTitle(R.string.explore_category_popular);
                break;
            case 2:
                setToolbarTitle(R.string.explore_category_new);
                break;
            case 3:
                setToolbarTitle(R.string.home_me_favorites);
            default:
                break;
        }
    }

    private void loadFirstPage() {
        // When offline, the refresh spinner and the wait layout are cleared here and no request is
        // made.
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    WallpaperFeedApi feedApi = new WallpaperFeedApi(UserFavoriteActivity.this, listType);
                    // The first load always asks for page 0. A null result or a null wallpaper
                    // list both end in MSG_NO_NETWORK_DATA, which shows the empty layout.
                    result = feedApi.fetchPage(0);
                    if (result != null) {
                        wallpapers = result.wallpaper;
                        hasMore = result.more;
                        if (wallpapers != null) {
                            handler.sendEmptyMessage(MSG_LOAD_DONE);
                        } else {
                            handler.sendEmptyMessage(MSG_NO_NETWORK_DATA);
                        }
                    } else {
                        LogUtils.d("explore fragment feeds wp pulldown request result is null!");
                        handler.sendEmptyMessage(MSG_NO_NETWORK_DATA);
                    }
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
            waitLayout.setVisibility(View.GONE);
            showToast(R.string.network_not_available);
        }
    }

    // Calculate the grid item size from the screen size
    private void computeItemSize() {
        // Width is the screen width minus three 4 dp gaps, split over two columns; height scales
        // that width by the screen's height-to-width ratio and subtracts 112 px. For example, on a
        // 1080 by 1920 screen where 4 dp is 12 px, width is (1080 - 36) / 2 = 522 and height is
        // 1920 * 522 / 1080 - 112 = 816.
        itemSize.x = (FileUtils.getScreenSize(MagicApplication.getInstance()).x - FileUtils.dpToPx(getResources(), 4) * 3) / 2;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        itemSize.y = (int) (metrics.heightPixels * itemSize.x * 1.0f / metrics.widthPixels - 112);
    }

    private void loadNextPage() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (wallpapers != null) {
                        final int size = wallpapers.size();
                        // Assumes 12 items per page, so the next page number is the count of full
                        // pages already held: 24 items give page 2, and 30 items also give page 2
                        // by integer division.
                        pageIndex = size / 12;
                    } else {
                        pageIndex = 0;
                    }
                    // With no more pages, MSG_LIST_EMPTY stops the load-more footer, turns auto
                    // load-more off and shows a toast.
                    if (hasMore) {
                        WallpaperFeedApi feedApi = new WallpaperFeedApi(UserFavoriteActivity.this, listType);
                        result = feedApi.fetchPage(pageIndex);
                        if (result != null) {
                            final ArrayList<OnlineWallpaperInfo> more_wps = result.wallpaper;
                            hasMore = result.more;
                            handler.sendMessage(handler.obtainMessage(MSG_LOAD_MORE_DONE, more_wps));
                        } else {
                            // A null result still sends MSG_LOAD_MORE_DONE, with a null obj, so
                            // the handler only ends the loading state.
                            handler.sendEmptyMessage(MSG_LOAD_MORE_DONE);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_LIST_EMPTY);
                    }
                }
            });
        } else {
            // When offline, the load-more state is ended here, because no message will come from
            // the executor.
            wallpaperList.finishLoadingMore();
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Created on the UI thread with the default looper, so every case below may touch views; the
     * executor tasks only send messages here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_DONE:
                    emptyLayout.setVisibility(View.INVISIBLE);
                    waitLayout.setVisibility(View.GONE);
                    updateList(false);
                    break;
                case MSG_LOAD_MORE_DONE:
                    @SuppressWarnings("unchecked")
                    ArrayList<OnlineWallpaperInfo> more_wps = (ArrayList<OnlineWallpaperInfo>) msg.obj;
                    if (more_wps != null && more_wps.size() > 0) {
                        // A null or empty page is not appended, so the list stays unchanged.
                        wallpapers.addAll(more_wps);
                    }
                    updateList(true);
                    break;
                case MSG_LIST_EMPTY:
                    wallpaperList.finishLoadingMore();
                    wallpaperList.setAutoLoadMoreEnable(false);
                    showToast(R.string.hint_list_empty);
                    break;
                // Reached when the first page could not be read: the empty layout replaces the
                // spinner and the wait layout.
                case MSG_NO_NETWORK_DATA:
                    refreshLayout.setRefreshing(false);
                    waitLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                default:
                    break;
            }
        }
    };

    /**
     * moreRes true comes from load-more and only ends the footer. False comes from a first-page
     * load: it stops the refresh spinner and then either creates the adapter on first use, or
     * gives the existing adapter the new list and refreshes the view.
     */
    private void updateList(boolean moreRes) {
        if (moreRes) {
            wallpaperList.finishLoadingMore();
        } else {
            refreshLayout.setRefreshing(false);
            if (adapter == null) {
                adapter = new OnlineWallpaperAdapter(UserFavoriteActivity.this, wallpapers, itemSize, 3, false);
                wallpaperList.setAdapter(adapter);
                // Auto load-more is set from hasMore only when the adapter is first created; later
                // reloads leave the setting as it was.
                wallpaperList.setAutoLoadMoreEnable(hasMore);
            } else {
                adapter.setWallpapers(wallpapers);
                wallpaperList.notifyDataChanged();
            }
        }
    }
}
