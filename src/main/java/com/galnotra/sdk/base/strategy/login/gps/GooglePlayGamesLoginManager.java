/*
 * Manages Google Play Games for the SDK. onCreate initializes the Play Games SDK once a context is
 * configured. invoke dispatches by name: "getPGSAuthCode" (exact match) requests a server auth
 * code and player id and returns them through a Callback, and "isGooglePlayServiceAvailable"
 * (case-insensitive) returns the Play services status code. Any other name returns null.
 */
package com.galnotra.sdk.base.strategy.login.gps;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.games.PlayGamesSdk;
import com.galnotra.sdk.Callback;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.lifecycle.SDKUIState;

public class GooglePlayGamesLoginManager extends BaseManager {

    private static final String TAG = "GooglePlayGamesLoginManager";

    @Override
    public void onCreate() {
        // Without a configured context, initialization is skipped and only logged.
        if (SDKConfig.INSTANCE.getContext() == null){
            LLog.d(TAG, TAG + " == onCreate context is null");
            return;
        }
        LLog.d(TAG, TAG + " == onCreate");
        PlayGamesSdk.initialize(SDKConfig.INSTANCE.getContext());
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Object invoke(String funName, Object... parameters) {

        if ("getPGSAuthCode".equals(funName)) {
            // parameters[0] must be a Callback; the result is delivered asynchronously, and invoke
            // returns null for this name.
            getPGSAuthCode((Callback) parameters[0]);
        }

        if ("isGooglePlayServiceAvailable".equalsIgnoreCase(funName)) {
            return isGooglePlayServiceAvailable(SDKConfig.INSTANCE.getContext());
        }

        return null;
    }

    private void getPGSAuthCode(Callback callback) {
        try {
            // The auth request runs against the current top activity; any exception thrown while
            // setting it up lands in the catch below.
            Activity activity = SDKUIState.Companion.getInstance().getTopActivity();

            // The player lookup and the server-access request run concurrently. The callback waits
            // for this call's player lookup and reports its id, or an empty one if it failed.
            Task<Player> playerTask = PlayGames.getPlayersClient(activity).getCurrentPlayer();

            // The configured Google client id is the server client id; forceRefreshToken false
            // lets an existing grant be reused.
            String serverID = SDKConfig.INSTANCE.getConfigParams().getGoogleClientId();
            PlayGames.getGamesSignInClient(activity)
                    .requestServerSideAccess(serverID, /* forceRefreshToken= */ false)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            LLog.reportTraceLog(TAG, "requestServerSide == true");
                            String authCode = task.getResult();
                            // The success callback is held until the player lookup ends, and the
                            // auth code is reported even if that lookup failed.
                            playerTask.addOnCompleteListener(playerDone -> {
                                Bundle bundle = new Bundle();
                                bundle.putString("auth_code", authCode);
                                bundle.putString("player_id", playerDone.isSuccessful()
                                        ? playerDone.getResult().getPlayerId() : "");
                                callback.onCallback(true, 0, bundle);
                            });
                        } else {
                            // On access failure the callback gets -1 and an empty Bundle without
                            // waiting for the player lookup.
                            callback.onCallback(false, -1, new Bundle());
                            LLog.reportTraceLog(TAG, "requestServerSide == false");
                        }
                    });
        } catch (Exception e){
            LLog.e(TAG, "getPGSAuthCode Exception ", e);
            // Synchronous exceptions are reported the same way as a failed access request: false,
            // -1 and an empty Bundle.
            callback.onCallback(false, -1, new Bundle());
        }
    }

    /**
     * 返回GooglePlayService 支持的状态
     */
    private int isGooglePlayServiceAvailable(Context context) {
        if (context != null) {
            try {
                return GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(context);
            } catch (Exception e) {
                LLog.d(TAG, "=== isGooglePlayServiceAvailable ===", e);
            }
        }
        // A null context or a thrown check both yield SERVICE_INVALID; otherwise the
        // ConnectionResult code from GoogleApiAvailability is returned.
        return ConnectionResult.SERVICE_INVALID;
    }
}
