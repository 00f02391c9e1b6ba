/*
 * Searches users by keyword in pages of 15 and shows them in a load-more list. The search button
 * starts a first-page SearchRequest on the executor. SearchRequest is given the handler and a
 * message code (MSG_SEARCH_FIRST or MSG_SEARCH_MORE), and the handler reads the page from the
 * message data under "data". showResults replaces or extends the shared results list and keeps
 * auto-loading on only while the last page was full. Scrolling to the end calls loadMore, which
 * derives the next page from how many results are held and sends MSG_NO_MORE when paging has
 * ended.
 */
package com.prirara.finger.gp.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter.SearchResultAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.SearchInfo;
import com.prirara.finger.gp.api.SearchRequest;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.view.LoadMoreRecyclerView;
import com.prirara.finger.gp.view.SpacingItemDecoration;

import java.util.ArrayList;

public class OnlineUserSearchActivity extends BaseAppCompatActivity implements View.OnClickListener{
    private static final int MSG_SEARCH_FIRST = 1;
    private static final int MSG_SEARCH_MORE = 2;
    private static final int MSG_NO_MORE = 3;

    private EditText searchInput;
    private TextView searchButton;
    private String keyword;
    private LoadMoreRecyclerView resultList;
    private View loadingView;
    private ProgressBar progressBar;
    private TextView hintView;
    /**
     * True only when the last page received had at least 15 items; loadMore reads it on the
     * executor thread.
     */
    private boolean hasMore;
    /**
     * This is the list the SearchResultAdapter is given in showResults; it is cleared on a new
     * search and extended by later pages.
     */
    private ArrayList<SearchInfo> results = new ArrayList<SearchInfo>();
    /**
     * Overwritten in loadMore from the result count before each later page request; the first
     * search always asks for page 1.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_user_search;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initViews() {
        setTitleText(getResources().getString(R.string.add_new_user));
        searchInput = (EditText) findViewById(R.id.act_online_user_search_input_ET);
        searchButton = (TextView) findViewById(R.id.act_online_user_search_tv);
        resultList = (LoadMoreRecyclerView) findViewById(R.id.search_user_list_view);
        loadingView = findViewById(R.id.my_search_loading);
        progressBar = (ProgressBar) findViewById(R.id.loading_hint_progress);
        hintView = (TextView) findViewById(R.id.loading_hint_textview);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        // The input also gets this listener, but onClick only acts on the search button id, so
        // taps on the input do nothing here.
        searchInput.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        resultList.setHasFixedSize(true);
        resultList.setTouchEnable(true);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.addItemDecoration(new SpacingItemDecoration(2,2,false, true));
        resultList.initAnimations();
        resultList.setLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener(){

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
    }

    private void loadMore(){
        if (NetworkUtils.isNetworkAvailable(this)){
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The page is computed from the held results: 30 results give page 2 and a
                    // request for page 3, while fewer than 15 give page 0 and end paging.
                    if (results != null){
                        int num = results.size();
                        page = num / 15;
                    }else{
                        page = 0;
                    }

                    // Either a short last page or less than one full page counts as the end and is
                    // answered with MSG_NO_MORE.
                    if (!hasMore || page <= 0){
                        handler.sendEmptyMessage(MSG_NO_MORE);
                    }else{
                        SearchRequest request = new SearchRequest(OnlineUserSearchActivity.this, handler, MSG_SEARCH_MORE);
                        request.search(OnlineUserSearchActivity.this, keyword, page + 1, 15);
                    }
                }
            });

        }else{
            // Without network the load-more state is ended right away and a toast is shown; no
            // request runs.
            resultList.finishLoadingMore();
            showToast(R.string.network_not_available);
        }
    }

    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_SEARCH_FIRST:
                    Bundle data = msg.getData();
                    // This local list shadows the field, which is why the field is reached through
                    // OnlineUserSearchActivity.this below.
                    ArrayList<SearchInfo> results = data.getParcelableArrayList("data");
                    // An empty first page clears the old results and disables auto-load; an
                    // existing adapter is refreshed so it reflects the cleared list.
                    if (results == null || results.size() == 0){
                        hasMore = false;
                        OnlineUserSearchActivity.this.results.clear();
                        resultList.setAutoLoadMoreEnable(false);
                        if (resultList.getAdapter() != null) {
                            resultList.notifyDataChanged();
                        }
                        loadingView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        hintView.setText(R.string.hint_list_empty);
                    }else{
                        loadingView.setVisibility(View.GONE);
                        showResults(results, false);
                    }
                    break;
                case MSG_SEARCH_MORE:
                    Bundle dataMore = msg.getData();
                    ArrayList<SearchInfo> resultsMore = dataMore.getParcelableArrayList("data");
                    // A later page may be null or empty; showResults then only stops the load-more
                    // footer and turns auto-load off.
                    showResults(resultsMore, true);
                    break;
                case MSG_NO_MORE:
                    resultList.finishLoadingMore();
                    resultList.setAutoLoadMoreEnable(false);
                    showToast(R.string.hint_list_empty);
                    break;
            }
        }
    };

    private void showResults(ArrayList<SearchInfo> input, boolean more){
        // A page counts as full at 15 or more items, the size requested: 15 items keep auto-load
        // on, while 9 turn it off.
        hasMore = input != null && input.size() >= 15;
        if (more){
            if (input != null && input.size() > 0){
                results.addAll(input);
            }
            resultList.finishLoadingMore();
            resultList.setAutoLoadMoreEnable(hasMore);
        }else{
            // In first-page mode a null or empty input changes nothing, but the handler only
            // passes non-empty first pages here.
            if (input != null && input.size() > 0){
                results.clear();
                results.addAll(input);
                resultList.setLayoutManager(new LinearLayoutManager(OnlineUserSearchActivity.this));
                SearchResultAdapter adapter = new SearchResultAdapter(OnlineUserSearchActivity.this, results);
                resultList.setAdapter(adapter);
                resultList.setHeaderEnable(false);
                resultList.setAutoLoadMoreEnable(hasMore);
            }
        }
    }

    private void search(){
        keyword = searchInput.getText().toString();
        // An empty keyword only shows a hint toast; nothing is searched.
        if (keyword.isEmpty()){
            Toast.makeText(this, getResources().getString(R.string.search_hint_txt), Toast.LENGTH_SHORT).show();
        }else{
            if (NetworkUtils.isNetworkAvailable(this)){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // Only the loading view is made visible here; the spinner and hint text keep
                // whatever state an earlier no-network or empty search left.
                loadingView.setVisibility(View.VISIBLE);
                MagicApplication.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        SearchRequest request = new SearchRequest(OnlineUserSearchActivity.this, handler, MSG_SEARCH_FIRST);
                        request.search(OnlineUserSearchActivity.this, keyword, 1, 15);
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
            case R.id.act_online_user_search_tv:
                search();
                break;
        }
    }
}
