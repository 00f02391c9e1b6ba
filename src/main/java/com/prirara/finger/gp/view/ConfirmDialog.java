package com.prirara.finger.gp.view;

import android.content.Context;
import android.view.View;

/**
 * A BackDialog with the names of a yes/no question: the title and message are shown in the
 * dialog's own views, negative is the cancel button and positive the sure button.
 */
public class ConfirmDialog extends BackDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(int resId) {
        setTitleText(resId);
    }

    public void setMessage(int resId) {
        setMessageText(resId);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setCancelButton(text, listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setSureButton(text, listener);
    }
}
