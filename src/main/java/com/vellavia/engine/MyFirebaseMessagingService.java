/*
 * Receives Firebase Cloud Messaging registration token refreshes, logs each new token and passes
 * it to FcmPush.setToken.
 */
package com.vellavia.engine;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.vellavia.fcmpush.FcmPush;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private final String TAG="MyIdService";

    @Override
    public void onNewToken(String refreshedToken) {
        // Called whenever a new FCM registration token is generated.
        Log.d(TAG, "MyFirebaseMessagingService Refreshed token: " + refreshedToken);
        FcmPush.setToken(refreshedToken);
    }
}
