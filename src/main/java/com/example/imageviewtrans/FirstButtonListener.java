package com.example.imageviewtrans;

import android.view.View;

/**
 * The first button: the editor of the page on screen becomes the current one and starts its text
 * tool.
 */
class FirstButtonListener implements View.OnClickListener {

    private final MainActivity activity;

    FirstButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.editor = activity.editors.get(activity.currentPage);
        activity.editor.y();
    }
}
