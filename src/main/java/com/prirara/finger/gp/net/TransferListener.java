package com.prirara.finger.gp.net;

/**
 * Progress of an upload: onComplete when it starts, onProgress with the share done from 0 to 1,
 * then onResult2 once with the share URL ("" when the server refused it).
 */
public interface TransferListener {
    void onComplete();

    void onProgress(float progress);

    void onResult2(String result);
}
