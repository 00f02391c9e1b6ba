// Stand-in for the ad SDK's listener: no ad service, so only onAdFailedToLoad is ever called.
package com.melvinia.mini;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
