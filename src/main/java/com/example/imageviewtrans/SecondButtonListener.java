package com.example.imageviewtrans;

import android.view.View;

/**
 * The second button: the current editor's text turns black.
 */
class SecondButtonListener implements View.OnClickListener {

    private final MainActivity activity;

    SecondButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.editor != null) {
            activity.editor.b(0xFF000000);
        }
    }
}
