/*
 * Runs Google account sign-in for a login strategy. The constructor runs only with an activity and
 * a configured client id. It then registers an activity lifecycle observer and builds a sign-in
 * client that asks for an ID token, email and profile. doPreLogin merges caller data into the
 * shared login map, revokes earlier access and launches the sign-in intent. The result comes back
 * through the observer to handleActivityResult, which fills the map and mExtraInfo before
 * notifying the listener. Every notification removes the observer first.
 */
package com.galnotra.sdk.base.strategy.login.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.i18n.R;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Supply Google account login service.
 * 1、pre-login, get login user information...<br>
 *
 * You must set activity in object constructor.
 */
@Deprecated
public class GoogleLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "GoogleLoginStrategy";

    /**
     * Request code used to launch the sign-in intent; onActivityResult ignores results with any
     * other code.
     */
    private static final int REQUEST_LOGIN_GOOGLE = 20001;

    private static final int REQUEST_GOOGLE_RESOLUTION = 20002;

    /**
     * Stays null when there is no activity, no client id, or the builder threw; doPreLogin checks
     * it before signing in.
     */
    private GoogleSignInClient mGoogleSignInClient;

    private GoogleSignInOptions mGoogleSignInOptions;

    /**
     * The result temporary container of login.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();

    /**
     * Constructor of google login service. can only login through {@link Activity}.
     *
     */
    protected GoogleLoginStrategy(Activity activity, final LoginType loginType, PreLoginListener listener) {
        super(activity, loginType, listener);
        if (activity != null) {
            LLog.d(TAG, "GoogleLoginStrategy: activity = " + activity.getClass().getName());
            // The same client id both gates the setup and is passed to requestIdToken, so a blank
            // value leaves the strategy without a sign-in client.
            String client_id = SDKConfig.INSTANCE.getConfigParams().getGoogleClientId();
            // Google sign-in is only set up when a client id is configured.
            if (!TextUtils.isEmpty(client_id)) {
                mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {
                    @Override
                    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                        LLog.reportTraceLog(TAG, "onActivityResult requestCode = " + requestCode);
                        if (requestCode == REQUEST_LOGIN_GOOGLE) {
                            handleActivityResult(requestCode, resultCode, data);
                        }
                    }

                    @Override
                    protected void onDestroy() {
                        // Signs out and revokes when the activity is destroyed; exceptions are
                        // only printed, so the observer is still removed afterwards.
                        if (mGoogleSignInClient != null) {
                            try {
                                mGoogleSignInClient.signOut();
                                mGoogleSignInClient.revokeAccess();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (mActivityLifeCycleObserver != null) {
                            Observables.getInternal().deleteObserver(mActivityLifeCycleObserver);
                        }
                    }
                };
                Observables.getInternal().addObserver(mActivityLifeCycleObserver, 1);
                try {
                    mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(client_id).requestEmail().requestProfile().build();
                    mGoogleSignInClient = GoogleSignIn.getClient(activity, mGoogleSignInOptions);
                } catch (Exception e) {
                    LLog.e(TAG, "GoogleLoginStrategy: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Handle the Google sign-in result.
     *
     * @param requestCode must be {@link #REQUEST_LOGIN_GOOGLE}.
     *
     * @param resultCode result code of the sign-in activity.
     *
     * @param data sign-in result data.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Parses the returned Intent; on failure getResult below throws ApiException carrying the
        // sign-in status code.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account == null) {
                // A successful task with no account is reported as failure code 10026001, and the
                // login map is left unchanged.
                notifyPreLoginFinish(false, 10026001, mLocalLoginInfo);
            } else {
                String id = account.getId();
                String idToken = account.getIdToken();
                LLog.d(TAG, "Received google id token response: " + id);
                // The Google id goes under "player_id" and the ID token under "pass", overwriting
                // any values merged in doPreLogin.
                mLocalLoginInfo.put("player_id", id);
                mLocalLoginInfo.put("pass", idToken);
                mExtraInfo.putString("third_party_open_id", id);
                mExtraInfo.putString("third_party_access_token", idToken);
                notifyPreLoginFinish(true, 0, mLocalLoginInfo);
            }
        } catch (ApiException e) {
            // A user cancel becomes error code -20; any other status code is passed through
            // unchanged and also reported as a third-party error.
            notifyPreLoginFinish(false, e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED ? -20 : e.getStatusCode(), mLocalLoginInfo);
            LLog.reportThirdErrorLog("login_google", String.valueOf(e.getStatusCode()), e.getMessage());
        }
    }

    @Override
    public String getLoginName() {
        Activity activity = getActivity();
        // Uses the localized Google name while the activity exists, otherwise the base class name.
        return activity != null ? activity.getResources().getString(R.string.lilith_sdk_google_login_name) : super.getLoginName();
    }

    @Override
    public Map<String, String> getLoginInfo() {
        // Returns the live map, so later sign-ins change what callers already hold.
        return mLocalLoginInfo;
    }

    /**
     * Starts Google sign-in; the result comes back through the lifecycle observer's onActivityResult.
     */
    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {

        if (loginInfo != null) {
            // Caller entries overwrite same-named keys already in the map.
            mLocalLoginInfo.putAll(loginInfo);
        }

        final Activity activity = getActivity();
        if (activity != null && mGoogleSignInClient != null) {

            /*
             * Revoke access first, then launch the sign-in intent.
             */
            doConnect(activity);
        } else {
            // Fails with 10026000 when the activity is gone or the client was never built.
            notifyPreLoginFinish(false, 10026000, mLocalLoginInfo);
        }
    }

    private void doConnect(final Activity activity) {
        try {
            // The sign-in intent starts once the revoke completes, whether or not it succeeded,
            // because onComplete never checks the task; the listener is scoped to the activity.
            mGoogleSignInClient.revokeAccess().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    activity.startActivityForResult(signInIntent, REQUEST_LOGIN_GOOGLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If revokeAccess throws synchronously, the sign-in intent is launched directly
            // without revoking.
            activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_LOGIN_GOOGLE);
        }
    }

    /**
     * Removes the lifecycle observer and notifies the pre-login listener.
     * @param bSuccess login result.
     * @param errCode reason for login result.
     * @param info login detailed information.
     */
    @Override
    protected void notifyPreLoginFinish(final boolean bSuccess, final int errCode, Map<String, String> info) {

        // Removed on every outcome, so results arriving after a finished pre-login no longer reach
        // handleActivityResult.
        Observables.getInternal().deleteObserver(mActivityLifeCycleObserver);

        super.notifyPreLoginFinish(bSuccess, errCode, info);
    }
}
