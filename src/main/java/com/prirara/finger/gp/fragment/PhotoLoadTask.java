package com.prirara.finger.gp.fragment;

import android.content.Context;

/**
 * Loads the fragment's current page of the newest backgrounds of every category, and posts them
 * as CategoryLoadTask does.
 */
class PhotoLoadTask implements Runnable {

    private final FlickerImagesChildFragment fragment;
    private final Context context;

    PhotoLoadTask(FlickerImagesChildFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity().getApplicationContext();
    }

    @Override
    public void run() {
        CategoryLoadTask.post(CategoryLoadTask.fetch(context, null, fragment.currentPage), fragment);
    }
}
