package com.prirara.finger.gp.net;

/**
 * Lets a long-running task report a progress value, text messages and its completion.
 */
public interface ProgressListener {
    void onProgress(float progress);

    void onMessage(String message);

    void onFinish();
}
