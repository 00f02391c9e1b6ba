package com.prirara.finger.gp.fragment;

import android.os.Bundle;

/**
 * A fragment in a pager that loads its content only when the user first sees it:
 * onFirstVisibleToUser runs once its view exists and it is the visible page, and calls loadData
 * the first time.
 */
public class LazyLoadFragment extends BaseFragment {

    private boolean loaded;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            onFirstVisibleToUser();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            onFirstVisibleToUser();
        }
    }

    protected void onFirstVisibleToUser() {
        if (!loaded) {
            loaded = true;
            loadData();
        }
    }

    /** Loads the content; called once, when the page is first seen. */
    protected void loadData() {
    }
}
