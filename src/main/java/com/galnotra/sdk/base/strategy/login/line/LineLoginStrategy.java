/*
 * Runs a LINE SDK login and turns its result into the strategy's pre-login callback. The
 * constructor builds an ActivityLifeCycleObserver for the host activity's class and registers it
 * with SDKRuntime. doPreLogin merges the caller's info, starts the LINE login intent with
 * REQUEST_CODE, and the observer's onActivityResult maps the SDK response code to a
 * notifyPreLoginFinish call. That override unregisters the observer before handing off to the base
 * class. All outcomes share mLocalLoginInfo, which collects "pass" (the raw ID token) and
 * "player_id" and is returned by getLoginInfo.
 */
package com.galnotra.sdk.base.strategy.login.line;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LineLoginStrategy extends BaseLoginStrategy {
    private static final String TAG = "LineLoginStrategy";

    /**
     * Request code of the LINE login intent; onActivityResult logs and drops any result carrying
     * another code.
     */
    private static final int REQUEST_CODE = 100001;

    /**
     * Holds caller info plus "pass" and "player_id". It is never cleared here, so keys from an
     * earlier attempt remain unless they are overwritten.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<String, String>();

    protected LineLoginStrategy(Activity activity, LoginType loginType, PreLoginListener preLoginListener) {
        super(activity, loginType, preLoginListener);
        // With a null activity no observer is created or registered, so login results are not
        // routed to this strategy.
        if (null != activity) {
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()
            ) {
                @Override
                protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode != REQUEST_CODE) {
                        LLog.e("LineLoginStrategy", "Unsupported Request");
                        return;
                    }

                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);


                    switch (result.getResponseCode()) {
                        case SUCCESS:
                            LineIdToken lineIdToken = result.getLineIdToken();
                            // The token and the profile are each stored only when present, so a
                            // SUCCESS can be reported without "pass" or without "player_id".
                            if (null != lineIdToken) {
                                String tokenStr = lineIdToken.getRawString();
                                mLocalLoginInfo.put("pass", tokenStr);
                            }

                            LineProfile lineProfile = result.getLineProfile();
                            if (null != lineProfile) {
                                String userId = lineProfile.getUserId();
                                mLocalLoginInfo.put("player_id", userId);
                            }

                            notifyPreLoginFinish(true, 0, mLocalLoginInfo);
                            break;

                        // Both cancellation and an authentication agent error are reported as a
                        // user cancel with code -20.
                        case CANCEL:
                        case AUTHENTICATION_AGENT_ERROR:
                            LLog.d(TAG, "LINE Login Canceled by user.");
                            notifyPreLoginFinish(false, -20, mLocalLoginInfo);
                            break;

                        // Server, network and internal errors each map to their own fixed code,
                        // and any other response code falls to default with -1.
                        case SERVER_ERROR:
                            LLog.d(TAG, "Login FAILED: " + result.getErrorData());
                            notifyPreLoginFinish(false, 10028001, mLocalLoginInfo);
                            break;

                        case NETWORK_ERROR:
                            LLog.d(TAG, "Login FAILED: " + result.getErrorData());
                            notifyPreLoginFinish(false, 10028002, mLocalLoginInfo);
                            break;

                        case INTERNAL_ERROR:
                            notifyPreLoginFinish(false, 10028003, mLocalLoginInfo);
                            LLog.d(TAG, "Login FAILED: " + result.getErrorData());
                            break;

                        default:
                            LLog.e(TAG, "Login FAILED " + result.getErrorData());
                            notifyPreLoginFinish(false, -1, mLocalLoginInfo);
                    }

                }

                @Override
                protected void onDestroy() {
                    // Unregisters when the activity is destroyed so the observer does not outlive
                    // it.
                    if (null != mActivityLifeCycleObserver) {
                        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
                    }
                }
            };
            // The observer stays registered from construction until a finish notification or the
            // activity's destruction.
            SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);
        }
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        // A null loginInfo leaves the map as it is.
        if (null != loginInfo) {
            mLocalLoginInfo.putAll(loginInfo);
        }

        Activity mActivity = getActivity();
        // Without an activity the login intent cannot be started, so the attempt ends at once with
        // 10028004.
        if (mActivity == null) {
            notifyPreLoginFinish(false, 10028004, mLocalLoginInfo);
            return;
        }

        // An exception while building or starting the intent is logged and reported as a failure
        // through notifyPreLoginFinish.
        try {
            LLog.d(TAG, "doPreLogin: locale " + SDKConfig.INSTANCE.getLocale());
            // Requests the profile, email and OpenID Connect scopes, takes the channel id from the
            // runtime config and the UI locale from SDKConfig; the result comes back through
            // onActivityResult under REQUEST_CODE.
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    mActivity,
                    SDKRuntime.getInstance().getConfigParmsInfo().getLineChannelId(),
                    new LineAuthenticationParams.Builder().scopes(Arrays.asList(Scope.PROFILE, Scope.OC_EMAIL, Scope.OPENID_CONNECT))
                            .uiLocale(SDKConfig.INSTANCE.getLocale())
                            .build()
            );
            mActivity.startActivityForResult(loginIntent, REQUEST_CODE);
        } catch (Exception e) {
            LLog.e("ERROR", e.toString());
            notifyPreLoginFinish(false, -1, mLocalLoginInfo);
        }


    }

    @Override
    protected void notifyPreLoginFinish(final boolean bSuccess, final int errCode, Map<String, String> info) {

        // Removing the observer first means later activity results no longer reach this strategy
        // once an outcome has been reported.
        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
        super.notifyPreLoginFinish(bSuccess, errCode, info);
    }

    @Override
    public Map<String, String> getLoginInfo() {
        // Returns the live map, so later changes by this strategy are visible to the holder.
        return mLocalLoginInfo;
    }
}
