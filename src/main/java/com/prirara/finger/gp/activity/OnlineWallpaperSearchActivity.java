/*
 * Searches shared wallpapers by keyword and shows them in a two-column grid that loads further
 * pages when scrolled to the end. search and loadMore call SearchUserShareApi on the shared
 * executor and hand results to the main-thread handler as message objects. MSG_EMPTY carries the
 * first page and rebuilds the adapter, MSG_LOAD_MORE appends a page, and MSG_EMPTY_HINT and
 * MSG_NO_MORE report a null result or the end of paging. The two calls share page and hasMore: a
 * page of 12 or more items means another may follow and moves page forward by one.
 */
package com.prirara.finger.gp.activity;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter2.OnlineWallpaperAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.net.api.SearchUserShareApi;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.view.LoadMoreRecyclerView;
import com.prirara.finger.gp.view.SpacingItemDecoration;

import java.util.ArrayList;

public class OnlineWallpaperSearchActivity extends BaseAppCompatActivity implements View.OnClickListener{
    /**
     * Code for the message that carries the first-page list as msg.obj.
     */
    private static final int MSG_EMPTY = 0;

    private EditText searchInput;
    private TextView searchButton;
    private String keyword;
    private LoadMoreRecyclerView resultList;
    private View loadingView;
    private ProgressBar progressBar;
    private TextView hintView;
    /**
     * Set on the executor thread after each request; it is true only when the last page held at
     * least 12 items.
     */
    private boolean hasMore;
    /**
     * Replaced by the first-page list on MSG_EMPTY and then extended in place by MSG_LOAD_MORE;
     * each new adapter is built on it.
     */
    private ArrayList<OnlineWallpaperInfo> wallpapers = new ArrayList<OnlineWallpaperInfo>();
    /**
     * The next page to request: search resets it to 1 and only a full page advances it, e.g. a
     * 12-item first page leaves it at 2 for loadMore.
     */
    private int page = 1;
    /**
     * Holds the grid cell width and height computed in updateGridSize, which showWallpapers hands
     * to each new adapter.
     */
    private Point screenSize = new Point();
    private static final int MSG_EMPTY_HINT = 1;
    private static final int MSG_LOAD_MORE = 2;
    private static final int MSG_NO_MORE = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_wp_search;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initViews() {
        setTitleText(getResources().getString(R.string.find_wallpapers));
        searchInput = (EditText) findViewById(R.id.online_wp_search_input);
        searchButton = (TextView) findViewById(R.id.online_wp_search_btn);
        resultList = (LoadMoreRecyclerView) findViewById(R.id.search_wp_list_view);
        loadingView = findViewById(R.id.my_search_loading);
        progressBar = (ProgressBar) findViewById(R.id.loading_hint_progress);
        hintView = (TextView) findViewById(R.id.loading_hint_textview);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        resultList.setLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more events wait 200 ms on the list's own queue before loadMore runs.
                resultList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                }, 200);
            }
        });
        // Only the search button is wired for clicks; the input field has no listener.
        searchButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The cell size is computed before the grid is configured, since showWallpapers later
        // passes it to each new adapter.
        updateGridSize();
        resultList.setHasFixedSize(true);
        resultList.setTouchEnable(true);
        resultList.setLayoutManager(new GridLayoutManager(OnlineWallpaperSearchActivity.this, 2));
        resultList.addItemDecoration(new SpacingItemDecoration(2, 2, false));
        resultList.initAnimations();
    }

    private void loadMore() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Checked on the executor thread; when it is false no request is made and
                    // MSG_NO_MORE ends paging.
                    if (hasMore) {
                        final SearchUserShareApi api = new SearchUserShareApi(OnlineWallpaperSearchActivity.this);
                        ArrayList<OnlineWallpaperInfo> wps = api.searchUsers(keyword, page);
                        if (wps != null) {
                            int num = wps.size();
                            // A short page ends paging without advancing page; a full one moves
                            // page on, e.g. page 2 with 12 items makes page 3 the next request.
                            if (num < 12) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                                page++;
                            }
                            // MSG_LOAD_MORE adds the new items to the adapter's list on the main
                            // thread.
                            handler.sendMessage(handler.obtainMessage(MSG_LOAD_MORE, wps));
                        } else {
                            // A null result also ends paging, so later load-more events go
                            // straight to MSG_NO_MORE until a new search.
                            hasMore = false;
                            handler.sendEmptyMessage(MSG_NO_MORE);
                            LogUtils.d("search wp pullup request result is null!");
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_NO_MORE);
                    }
                }
            });
        } else {
            resultList.finishLoadingMore();
            showToast(R.string.network_not_available);
        }
    }


    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_EMPTY:
                    // Replaces the field with the received list and rebuilds the adapter, so
                    // results from an earlier keyword are dropped.
                    wallpapers = (ArrayList<OnlineWallpaperInfo>) msg.obj;
                    loadingView.setVisibility(View.GONE);
                    showWallpapers(false);
                    break;
                case MSG_EMPTY_HINT:
                    // Sent only when the first-page request returned null.
                    loadingView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    hintView.setText(R.string.hint_list_empty);
                    break;
                case MSG_LOAD_MORE:
                    wallpapers.addAll((ArrayList<OnlineWallpaperInfo>) msg.obj);
                    // showWallpapers(true) then only stops the footer and leaves the auto-load
                    // flag as it was, so after a short page the next trigger reaches MSG_NO_MORE,
                    // which turns auto-load off.
                    resultList.getAdapter().notifyDataSetChanged();
                    showWallpapers(true);
                    break;
                case MSG_NO_MORE:
                    // Stops the footer, disables auto-load and shows the empty-list hint; a new
                    // search re-enables auto-load through showWallpapers(false).
                    resultList.finishLoadingMore();
                    resultList.setAutoLoadMoreEnable(false);
                    showToast(R.string.hint_list_empty);
                    break;
            }
        }
    };

    private void updateGridSize(){
        // The cell width splits the screen width into two columns after subtracting three times
        // FileUtils.dpToPx(…, 4), and the height follows the screen's aspect ratio minus 112. For
        // example, a 1080 by 1920 screen with dpToPx giving 12 yields width (1080 - 36) / 2 = 522
        // and height 522 × 1920 / 1080 - 112 = 816.
        screenSize.x = (FileUtils.getScreenSize(MagicApplication.getInstance()).x - FileUtils.dpToPx(getResources(), 4) * 3) / 2;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenSize.y = (int)(screenSize.x * dm.heightPixels * 1.0f /dm.widthPixels - 112);
    }

    private void search(){
        keyword = searchInput.getText().toString();
        if (keyword.isEmpty()){
            Toast.makeText(this, getResources().getString(R.string.search_wp_hint_txt), Toast.LENGTH_SHORT).show();
        }else{
            if (NetworkUtils.isNetworkAvailable(this)){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                loadingView.setVisibility(View.VISIBLE);
                // Unlike loadMore, a new search resets the spinner and loading text, since an
                // earlier empty or no-network result may have hidden them.
                progressBar.setVisibility(View.VISIBLE);
                hintView.setText(R.string.list_loading);
                MagicApplication.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // page is reset on the executor thread before the request, and the request
                        // itself always asks for page 1.
                        page = 1;
                        final SearchUserShareApi api = new SearchUserShareApi(OnlineWallpaperSearchActivity.this);
                        // This replaces the whole list on MSG_EMPTY, where the adapter is rebuilt
                        // from it.
                        ArrayList<OnlineWallpaperInfo> result = api.searchUsers(keyword, 1);
                        // Any non-null list, even an empty one, goes to MSG_EMPTY and shows an
                        // empty grid; only a null result shows the empty hint.
                        if (result != null) {
                            int num = result.size();
                            if (num < 12) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                                page++;
                            }
                            handler.sendMessage(handler.obtainMessage(MSG_EMPTY, result));
                        } else {
                            hasMore = false;
                            handler.sendEmptyMessage(MSG_EMPTY_HINT);
                            LogUtils.d("wallpaper search request result is null!");
                        }
                    }
                });

            }else{
                loadingView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                hintView.setText(R.string.network_not_available);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.online_wp_search_btn:
                search();
                break;
        }
    }

    private void showWallpapers(boolean more){
        if (more){
            // For appended pages the handler has already notified the adapter, so only the footer
            // is stopped here.
            resultList.finishLoadingMore();

        }else{
            // Each first page gets a new adapter over wallpapers with the cell size, and auto-load
            // follows hasMore from that page.
            OnlineWallpaperAdapter adapter = new OnlineWallpaperAdapter(this, wallpapers, screenSize, 2, false);
            resultList.setAdapter(adapter);
            resultList.setAutoLoadMoreEnable(hasMore);
        }
    }
}
