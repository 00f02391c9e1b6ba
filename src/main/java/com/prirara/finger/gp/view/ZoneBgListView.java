/*
 * Builds a checkable list row with a background image, a checkbox and two extra images shown only
 * while checked. As a Checkable, the row lets a ListView in a choice mode drive setChecked.
 * setChecked syncs the checkbox, shows or hides the extras and, when a Handler was given, reports
 * the stored position to it. Rows made with the other constructors have no Handler and report
 * nothing.
 */
package com.prirara.finger.gp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.image.ImageLoader;

public class ZoneBgListView extends LinearLayout implements Checkable {
    private ImageView coverImage, overflowImage, tipImage;
    private CheckBox checkBox;
    private Handler handler;
    private int messageWhat;
    private int selectPosition = 0;

    public ZoneBgListView(Context context) {
        super(context);
        initView(context);
    }

    public ZoneBgListView(Context context, Handler handler, int messageWhat) {
        super(context);
        this.handler = handler;
        this.messageWhat = messageWhat;
        initView(context);
    }

    public ZoneBgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ZoneBgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true, the layout is added to this row and the call returns the row
        // itself, so the lookups search its new children.
        View v = LayoutInflater.from(context).inflate(R.layout.item_bg_image, this, true);
        coverImage = (ImageView) v.findViewById(R.id.item_bg_image);
        overflowImage = (ImageView) v.findViewById(R.id.item_bg_overflow);
        tipImage = (ImageView) v.findViewById(R.id.item_bg_tip);
        checkBox = (CheckBox) v.findViewById(R.id.bg_checkbox);
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
        // A checked row with a handler sends a message with what = messageWhat and arg1 = the
        // position from setSelectPostion (0 if never set). Unchecking only hides the extras and
        // sends nothing.
        if (checked) {
            showExtras();
            //也把选中的背景传回去
            if (handler != null) {
                Message msg = handler.obtainMessage(messageWhat);
                msg.arg1 = selectPosition;

                handler.sendMessage(msg);
            }
        } else {
            hideExtras();
        }
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void toggle() {
        // Flips only the checkbox: unlike setChecked, it neither changes the extras nor sends a
        // message.
        checkBox.toggle();
    }

    /**
     * Call this before setChecked(true), since the message carries whatever position is stored
     * when it is sent.
     */
    public void setSelectPostion(int pos) {
        selectPosition = pos;
    }

    public void setBgImage(String url) {
        ImageLoader.getInstance().display(url, coverImage, R
                .drawable.banner_default);
    }

    public void showExtras() {
        overflowImage.setVisibility(VISIBLE);
        tipImage.setVisibility(VISIBLE);
    }

    public void hideExtras() {
        overflowImage.setVisibility(GONE);
        tipImage.setVisibility(GONE);
    }
}
