package com.prirara.finger.gp.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prirara.finger.gp.utils.ScreenUtils;

/**
 * One row of a single-choice list, drawn in its own font. A tap sends the handler a message
 * whose what is the list's mode and whose arg1 is the row's position.
 */
public class SingleChooseListView extends TextView implements View.OnClickListener {

    private Handler handler;
    private int mode;
    private int position;

    public SingleChooseListView(Context context, Handler handler, int mode) {
        super(context);
        this.handler = handler;
        this.mode = mode;

        int padding = ScreenUtils.dp2px(context.getResources(), 12);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(this);
    }

    public void setTitle(String title) {
        setText(title);
    }

    public void setFontPostion(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        handler.sendMessage(handler.obtainMessage(mode, position, 0));
    }
}
