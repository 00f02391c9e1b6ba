// Stand-in for the ad SDK's view: it shows no ad; loadAd tells the listener, on the main thread,
// that none loaded.
package com.melvinia.mini;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /** The error code for "no ad to show". */
    private static final int ERROR_NO_FILL = 3;

    private AdListener listener;
    private int position;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdPosition(int position) {
        this.position = position;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_NO_FILL);
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        listener = null;
    }

    /** Touches are not used: there is no ad to tap. */
    public boolean onTouchEventV(MotionEvent event) {
        return false;
    }
}
