package com.prirara.finger.gp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round knob, green and knob right when on, grey and
 * knob left when off. A tap flips it when it is slideable and tells the listener; a switch that is
 * not slideable only passes the tap to its click listener.
 */
public class SlideSwitch extends View {

    /** Hears the switch being turned on (open) or off (close) by the user. */
    public interface SlideSwitchListener {
        void open(View v);

        void close(View v);
    }

    private static final int COLOR_ON = Color.rgb(76, 175, 80);
    private static final int COLOR_OFF = Color.rgb(189, 189, 189);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean state;
    private boolean slideable = true;
    private SlideSwitchListener listener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setSlideListener(SlideSwitchListener listener) {
        this.listener = listener;
    }

    /** Sets the state without telling the listener. */
    public void setState(boolean on) {
        state = on;
        invalidate();
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        if (slideable) {
            state = !state;
            invalidate();
            if (listener != null) {
                if (state) {
                    listener.open(this);
                } else {
                    listener.close(this);
                }
            }
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        paint.setColor(state ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(state ? w - r : r, r, r - 3, paint);
    }
}
