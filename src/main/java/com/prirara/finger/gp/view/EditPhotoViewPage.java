package com.prirara.finger.gp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the picture preview. A touch that the pager cannot take (a pointer it lost, as
 * when a page is zoomed with two fingers) is ignored instead of ending the screen.
 */
public class EditPhotoViewPage extends ViewPager {

    public EditPhotoViewPage(Context context) {
        super(context);
    }

    public EditPhotoViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
