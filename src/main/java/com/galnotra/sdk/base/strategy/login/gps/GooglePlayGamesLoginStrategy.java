/*
 * Login strategy for Google Play Games. doPreLogin merges caller data into a shared map and, with
 * an activity present, starts two lookups in parallel: the current player and a server-side auth
 * code. A granted code is stored under "auth_code" and "pass". Success is then reported after the
 * player lookup ends, with its fields added only if it succeeded. A refused code fails at once
 * with -1. Re-auth failures with code -22 show a toast on the main thread.
 */
package com.galnotra.sdk.base.strategy.login.gps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.plugin_login.login_pgs.R;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayGamesLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "GooglePlayGamesLoginStrategy";
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();

    protected GooglePlayGamesLoginStrategy(Activity activity, LoginType loginType, PreLoginListener listener) {
        super(activity, loginType, listener);
        LLog.d(TAG, "GooglePlayGamesLoginStrategy onCreate");
    }

    @Override
    public String getLoginName() {
        Activity activity = getActivity();
        // Returns null rather than a base-class name when the activity is gone.
        return activity != null ? activity.getString(R.string.lilith_sdk_google_login_name) : null;
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        if (loginInfo != null) {
            mLocalLoginInfo.putAll(loginInfo);
        }
        Activity activity = getActivity();
        if (activity == null) {
            // Without an activity, the pre-login fails at once with -1 and no Play Games calls are
            // made.
            notifyPreLoginFinish(false, -1, mLocalLoginInfo);
        } else {
            getInfo();
        }
    }

    /**
     * addOnCompleteListener returns the same Task, so playerTask is the player lookup that
     * requestServerSide later waits on.
     */
    private void getInfo(){
        // The pre-login result waits for this lookup. On failure its fields are never added.
        Task<Player> playerTask = PlayGames.getPlayersClient(getActivity()).getCurrentPlayer()
                .addOnCompleteListener(task1 -> {
                    if (task1.isSuccessful()){
                        LLog.d("googlePlayGames", "======222========" + task1.isSuccessful());
                        final Player player = task1.getResult();
                        mLocalLoginInfo.put("player_id", player.getPlayerId());
                        mLocalLoginInfo.put("DisplayName", player.getDisplayName());
                        mLocalLoginInfo.put("Title", player.getTitle());
                    }
                });

        requestServerSide(playerTask);
    }

    private void requestServerSide(Task<Player> playerTask){
        String serverID = SDKConfig.INSTANCE.getConfigParams().getGoogleClientId();
        PlayGames.getGamesSignInClient(getActivity())
                .requestServerSideAccess(serverID, /* forceRefreshToken= */ false)
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()){
                            LLog.d(TAG,"requestServerSide=" + task.getResult());
                            // The same auth code is stored under two keys, "auth_code" and "pass".
                            mLocalLoginInfo.put("auth_code", task.getResult());
                            mLocalLoginInfo.put("pass", task.getResult());

                            // Success is reported only after the player lookup ends, but whatever
                            // its outcome.
                            playerTask.addOnCompleteListener(playerDone -> notifyPreLoginFinish(true, 0, mLocalLoginInfo));
                        } else {
                            // A refused server access fails with -1 at once, without waiting for
                            // the player lookup.
                            notifyPreLoginFinish(false, -1, mLocalLoginInfo);
                            LLog.d(TAG,"requestServerSide == false");
                        }

                    }
                });
    }

    @Override
    protected void onActionReAuth(boolean bReAuth, int tCode, int tReason, Bundle extraInfo) {
        super.onActionReAuth(bReAuth, tCode, tReason, extraInfo);
        // Acts only when re-auth failed and mHandlePreLoginErr is set; the toast is posted to the
        // main looper and shown only for tCode -22.
        if (!bReAuth && mHandlePreLoginErr) {
            new Handler(Looper.getMainLooper()).post(()->{
                Activity activity = getActivity();
                if (activity != null &&  tCode == -22) {
                    CommonToast.makeCommonText(activity,  R.string.lilith_sdk_login_google_not_valid, Toast.LENGTH_SHORT)
                            .showAtCenter();
                }
            });
        }
    }

    @Override
    protected void notifyPreLoginFinish(boolean bSuccess, int tReason, Map<String, String> loginInfo) {
        // Only forwards to the base class.
        super.notifyPreLoginFinish(bSuccess, tReason, loginInfo);
    }

    @Override
    public Map<String, String> getLoginInfo() {
        // Returns the live map, shared with the pending Play Games callbacks that write into it.
        return mLocalLoginInfo;
    }
}
