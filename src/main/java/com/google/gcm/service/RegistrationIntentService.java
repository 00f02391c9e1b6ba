package com.google.gcm.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.prirara.finger.gp.R;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        // The name is used for the IntentService worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        try {
            Log.e("DevLog", "GCM Registration Token start");
            InstanceID instanceID = InstanceID.getInstance(this);
            // This blocks on network I/O, which is allowed because onHandleIntent runs on a worker
            // thread.
            String token = instanceID.getToken(getString(R.string.gcm_senderId), "GCM", null);
            Log.e("DevLog", "GCM Registration Token received");

            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeToTopics(token);

            // The flag is true only after both sending and subscribing finish without an
            // exception. Any failure in between stores false.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.e("DevLog", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // This is broadcast on success and on failure alike. Receivers must read
        // "sentTokenToServer" to tell the two apart.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Hook for sending the registration token to a server; currently empty.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Subscribe to the GCM topics defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if a subscription fails
     */
    private void subscribeToTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // The "/topics/" prefix matches the check in MagicFingerGcmListenerService that
            // detects topic messages.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
