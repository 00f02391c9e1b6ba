package com.prirara.finger.gp.fragment;

import android.os.Bundle;

/**
 * A pager page that loads its content only when the user sees it. onFirstVisibleToUser runs the
 * first time the pager makes the page visible, which may be before its view exists; loadData
 * runs once, as soon as the page is both visible and created.
 */
public class LazyLoadFragment extends BaseFragment {

    private boolean firstVisibleSent;
    private boolean loaded;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !firstVisibleSent) {
            firstVisibleSent = true;
            onFirstVisibleToUser();
        }
    }

    protected void onFirstVisibleToUser() {
        loadIfReady();
    }

    private void loadIfReady() {
        if (!loaded && getView() != null && getUserVisibleHint()) {
            loaded = true;
            loadData();
        }
    }

    /** Loads the content; called once. */
    protected void loadData() {
    }
}
