/*
 * Connects the pull-to-refresh grid to the loaders: each pull sets the fragment's currentPage and
 * then runs a load task on the application's executor, and that task reads the new page.
 */
package com.prirara.finger.gp.fragment;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.prirara.finger.gp.application.MagicApplication;

/**
 * Pulling down loads the first page again; pulling up loads the next page.
 */
class FlickerRefreshListener implements PullToRefreshBase.OnRefreshListener2<GridView> {

    private final FlickerImagesChildFragment fragment;

    FlickerRefreshListener(FlickerImagesChildFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        fragment.currentPage = 1;
        load();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Incremented before the task is built, so after page 2 a pull up fetches page 3.
        fragment.currentPage++;
        load();
    }

    private void load() {
        Runnable task = fragment.category == null ? new PhotoLoadTask(fragment) : new CategoryLoadTask(fragment);
        MagicApplication.getInstance().executor.execute(task);
    }
}
