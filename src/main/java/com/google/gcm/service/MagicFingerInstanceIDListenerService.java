package com.google.gcm.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MagicFingerInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch the updated Instance ID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Token fetching blocks on the network, so it is handed to the IntentService worker thread
        // rather than run here.
        startService(intent);
    }
}
