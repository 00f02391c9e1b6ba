package com.example.imageviewtrans;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Shows a picture sent to the screen (a Bitmap as the message's obj) in the current editor.
 */
class MainHandler extends Handler {

    private final WeakReference<MainActivity> activityRef;

    MainHandler(MainActivity activity) {
        activityRef = new WeakReference<MainActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MainActivity activity = activityRef.get();
        if (activity != null && activity.editor != null && msg.obj instanceof Bitmap) {
            activity.bitmap = (Bitmap) msg.obj;
            activity.editor.a(activity.bitmap, null);
        }
    }
}
