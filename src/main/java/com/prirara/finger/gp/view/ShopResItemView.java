package com.prirara.finger.gp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The summary part of a shop row (icon, name, description, button). Tells its listener when a
 * touch on it ends, so that a popup opened by a long press can close.
 */
public class ShopResItemView extends RelativeLayout {

    public interface ActionUpListener {
        void onActionUp();
    }

    private ActionUpListener actionUpListener;

    public ShopResItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionUpListener(ActionUpListener listener) {
        actionUpListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (actionUpListener != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            actionUpListener.onActionUp();
        }
        return super.dispatchTouchEvent(ev);
    }
}
