package com.prirara.finger.gp.view;

import android.content.Context;
import android.view.View;

/**
 * A BackDialog whose two buttons are named by their place: left is the cancel button, right the
 * sure button.
 */
public class DiscardDialog extends BackDialog {

    public DiscardDialog(Context context) {
        super(context);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        setCancelButton(text, listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        setSureButton(text, listener);
    }
}
