/*
 * Logs in to Twitter through an OAuth token and verifier exchange, and also shares text or photos.
 * doPreLogin registers the lifecycle observer and mThirdAuthObserver, then asks ThirdAuthHandler
 * for a request token. The first onSuccess stores the token secret and opens AuthWebActivity on
 * the authenticate URL. Its result reaches handleActivityResult, which passes the verifier, the
 * token and the stored secret to getTwitterUserId. The second onSuccess fills "player_id" and
 * "pass" and finishes. Sharing through doAction goes through TwitterShareHelper, and goShare with
 * isFirstResume reports success on the next resume.
 */
package com.galnotra.sdk.base.strategy.login.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.base.handler.ThirdAuthHandler;
import com.galnotra.sdk.account.base.observer.ThirdAuthObserver;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.BitmapUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TwitterLoginStrategy extends BaseLoginStrategy {
    private static final String TAG = "TwitterLoginStrategy";

    /**
     * Collects caller info and the final "player_id" and "pass"; getLoginInfo returns this live
     * map.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<String, String>();

    /**
     * Request code for AuthWebActivity; TWIITER_SHARE_CODE below is the image picker's code in the
     * share flow.
     */
    private static final int TWITTER_REQUEST_CODE = 50001;
    /**
     * Keys of the OAuth query and JSON data, plus the authenticate endpoint that the request token
     * is appended to.
     */
    private interface ThirdConstants {
        public static final String TWITTER_AUTH_URL = "https://api.twitter.com/oauth/authenticate";
        public static final String TWITTER_AUTH_TOKEN = "oauth_token";
        public static final String TWITTER_AUTH_VERIFIER = "oauth_verifier";
        public final static String TWITTER_AUTH_TOKEN_SECRET = "oauth_token_secret";
        public final static String TWITTER_AUTH_USERID = "user_id";
    }

    private ThirdAuthHandler mHandler = null;
    /**
     * Secret from the request-token step, kept until the callback returns; the verifier exchange
     * is attempted only when it is non-empty.
     */
    private String oAuthTokenSecret = "";

    private Activity mActivity;

    private static final int TWIITER_SHARE_CODE = 50010;
    private BaseLoginStrategy.ActionListener mActionListener;

    /**
     * Kept so the picker result, which arrives later, can share the same text.
     */
    private String shareText;

    /**
     * Set once a share hands off to Twitter; the next onResume that is not the first clears it and
     * reports success.
     */
    private boolean goShare = false;

    protected TwitterLoginStrategy(Activity activity, LoginType loginType, PreLoginListener preLoginListener) {
        super(activity, loginType, preLoginListener);
        mActivity = activity;
        goShare = false;
        // One handler serves both token requests, and their results arrive through
        // mThirdAuthObserver.
        mHandler = HandlerFactory.get(ThirdAuthHandler.class);

        if (null != activity) {
            // Registered in doPreLogin and share, and removed again in notifyPreLoginFinish or
            // onDestroy.
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()
            ) {
                @Override
                protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    handleActivityResult(requestCode, resultCode, data);
                    super.onActivityResult(requestCode, resultCode, data);
                }

                @Override
                protected void onResume() {
                    // Example: a share sets goShare, the app leaves the foreground, and on return
                    // onResume finds isFirstResume false and calls onResult(true, 0, null). The
                    // only signal used is the return to the activity.
                    if (goShare) {
                        if (!isFirstResume) {
                            goShare = false;
                            mActionListener.onResult(true, 0, null);
                        }
                    }
                    isFirstResume = false;
                }

                @Override
                protected void onDestroy() {
                    if (null != mActivityLifeCycleObserver) {
                        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
                    }
                }
            };
        }

    }

    /**
     * True until the observer sees its first onResume, and never set back here.
     */
    private boolean isFirstResume = true;

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == TWITTER_REQUEST_CODE) {
            // The back button in AuthWebActivity gives RESULT_CANCELED, reported as -20; other
            // result codes do nothing.
            if (resultCode == Activity.RESULT_CANCELED) {
                notifyPreLoginFinish(false, -20, mLocalLoginInfo);
            } else if (resultCode == Activity.RESULT_OK) {
                LLog.d(TAG, "onActivityResult: OK");
                if (data.hasExtra(AuthWebActivity.EXTRA_CALLBACK)) {
                    String callbackUrl = data.getStringExtra(AuthWebActivity.EXTRA_CALLBACK);
                    LLog.d(TAG, "callbackUrl = " + callbackUrl);
                    Uri uri = Uri.parse(callbackUrl);
                    // Continues only if the callback carries both oauth_verifier and oauth_token
                    // and a secret was stored; otherwise 10026300 is reported, and a missing
                    // callback extra gives 10026301.
                    if (uri.getQueryParameterNames().contains(ThirdConstants.TWITTER_AUTH_VERIFIER) && uri.getQueryParameterNames().contains(ThirdConstants.TWITTER_AUTH_TOKEN) && !TextUtils.isEmpty(oAuthTokenSecret)) {
                        String oAuthVerifier = uri.getQueryParameter(ThirdConstants.TWITTER_AUTH_VERIFIER);
                        String oAuthToken = uri.getQueryParameter(ThirdConstants.TWITTER_AUTH_TOKEN);

                        // Re-adds the observer that startAuthrActivity removed, so the user-id
                        // response reaches onSuccess.
                        SDKRuntime.getInstance().addObserver(mThirdAuthObserver);
                        mHandler.getTwitterUserId(oAuthVerifier, oAuthToken, oAuthTokenSecret);
                    } else {
                        notifyPreLoginFinish(false, 10026300, mLocalLoginInfo);
                        LLog.reportThirdErrorLog("login_twitter",String.valueOf(10026300),"");
                    }
                } else {
                    notifyPreLoginFinish(false, 10026301, mLocalLoginInfo);

                    LLog.reportThirdErrorLog("login_twitter",String.valueOf(10026301),"");
                }
            }
        }else if(requestCode == TWIITER_SHARE_CODE){
            // A null picker result fails with -1; otherwise the picked Uri is resolved to a file
            // path and shared with the stored shareText.
            if(data!=null){
                Uri photoUri = data.getData();
                String path = BitmapUtils.getRealPathFromUri(getActivity(), photoUri);
                sharePhoto(getActivity(), shareText, path);
            } else {
                mActionListener.onResult(false, -1, null);
                LLog.reportThirdErrorLog("share_twitter", String.valueOf(-1), "");
            }
        }



    }

    @Override
    public String getLoginName() {
        Activity activity = getActivity();
        if (null != activity) {
            return activity.getResources().getString(R.string.lilith_sdk_twitter_login_name);
        }

        return super.getLoginName();
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {

        // Registered here rather than in the constructor, so activity results are handled only
        // once a login or share has started.
        SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);

        if (null != loginInfo) {
            mLocalLoginInfo.putAll(loginInfo);
        }

        Activity mActivity = getActivity();
        if (mActivity == null) {
            // A missing activity ends the attempt at once with -1.
            notifyPreLoginFinish(false, -1, mLocalLoginInfo);
            return;
        }
        // Step one: the request-token result arrives in onSuccess without user_id.
        SDKRuntime.getInstance().addObserver(mThirdAuthObserver);
        mHandler.getTwittwerToken();

    }

    @Override
    protected void notifyPreLoginFinish(boolean bSuccess, int errCode, Map<String, String> info) {
        // Only the lifecycle observer is removed here; mThirdAuthObserver is removed separately in
        // onSuccess and onFail.
        if (null != mActivityLifeCycleObserver) {
            SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
        }
        super.notifyPreLoginFinish(bSuccess, errCode, info);
    }

    public void startAuthrActivity(Activity context, String authUrl, String title) {
        // An empty URL or null activity returns silently, with no finish notification.
        if (TextUtils.isEmpty(authUrl) || context == null)
            return;

        Intent showAuthWebIntent = new Intent(context, AuthWebActivity.class);
        showAuthWebIntent.putExtra(AuthWebActivity.EXTRA_URL, authUrl);

        if (!TextUtils.isEmpty(title)) {
            showAuthWebIntent.putExtra(AuthWebActivity.EXTRA_CUSTOM_TITLE, title);
        }
        // Unregistered while the user is on the web page; handleActivityResult registers it again
        // before the user-id request.
        SDKRuntime.getInstance().deleteObserver(mThirdAuthObserver);
        context.startActivityForResult(showAuthWebIntent, TWITTER_REQUEST_CODE);
    }

    private final ThirdAuthObserver mThirdAuthObserver = new ThirdAuthObserver() {

        @Override
        protected void onSuccess(Map<String, String> extraInfo, JSONObject data) {
            // Both handler responses reach this observer, and the presence of user_id tells the
            // verify response from the request-token response.
            try {
                if (data.has(ThirdConstants.TWITTER_AUTH_USERID)) {// 请求twitter-->verify 之后的结果
                    String oauthToken = data.optString(ThirdConstants.TWITTER_AUTH_TOKEN);
                    String userId = data.optString(ThirdConstants.TWITTER_AUTH_USERID);
                    String oauthTokenSecret = data.optString(ThirdConstants.TWITTER_AUTH_TOKEN_SECRET);
                    mLocalLoginInfo.put("player_id", userId);
                    // Token and secret are joined with "|_|", so token "a" and secret "b" give
                    // "a|_|b", written both to "pass" and to mExtraInfo.
                    mLocalLoginInfo.put("pass", oauthToken + "|_|" + oauthTokenSecret);
                    mExtraInfo.putString("third_party_open_id", userId);
                    mExtraInfo.putString("third_party_access_token", oauthToken + "|_|" + oauthTokenSecret);

                    SDKRuntime.getInstance().deleteObserver(mThirdAuthObserver);

                    notifyPreLoginFinish(true, 0, mLocalLoginInfo);

                } else {// 请求的getTwittwerToken 的结果

                    String oauthToken = data.optString(ThirdConstants.TWITTER_AUTH_TOKEN);
                    // Stored for the check in handleActivityResult once the web page returns.
                    oAuthTokenSecret = data.optString(ThirdConstants.TWITTER_AUTH_TOKEN_SECRET);

                    String authUrl = String.format("%s?%s=%s",
                            ThirdConstants.TWITTER_AUTH_URL,
                            ThirdConstants.TWITTER_AUTH_TOKEN,
                            oauthToken);

                    startAuthrActivity(mActivity, authUrl, "");
                }

            } catch (Exception e) {
                // An exception here is only printed, so no finish notification is sent for it.
                e.printStackTrace();
            }

        }

        @Override
        protected void onFail(Map<String, String> extraInfo, int errCode) {
            // A failure in either step unregisters the observer and reports the handler's errCode
            // unchanged.
            SDKRuntime.getInstance().deleteObserver(mThirdAuthObserver);
            notifyPreLoginFinish(false, errCode, mLocalLoginInfo);
        }

    };

    @Override
    public void doAction(int actionType, Bundle bundle, ActionListener listener) {
        // Stored because share results arrive later, from onResume or the picker result.
        mActionListener = listener;
        switch (actionType) {
            // Type 10 falls through to 11, so both reach share, which tells them apart.
            case 10:{}
            case 11:{
                share(actionType, bundle);
                break;
            }



            default:
                // Unknown types fail with -1, but only when a listener was given.
                if(listener!=null){
                    listener.onResult(false, -1,null);
                }
                break;
        }
    }

    private void share(int actionType, Bundle bundle){
        goShare = false;
        // Removed and then added, so the observer is registered for the share flow whether or not
        // a login left it registered.
        if (null != mActivityLifeCycleObserver) {
            SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
            SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);
        }
        // Type 10 shares text with a photo and opens the image picker when no path is given; type
        // 11 shares text only.
        if(actionType == 10){
            shareText = bundle.getString("share_text");
            String shareFilePath = bundle.getString("share_file_path");
            if(shareFilePath == null || shareFilePath.length() == 0){
                BitmapUtils.startImagePicker(getActivity(), TWIITER_SHARE_CODE);
            } else {
                sharePhoto(getActivity(), shareText, shareFilePath);
            }
        } else {
            String shareText2 = bundle.getString("share_text");
            goShare = true;
            // A false return reports failure at once; otherwise success comes later from onResume.
            if(!TwitterShareHelper.getInstance().shareTextOnTwitter(getActivity(), shareText2)){
                mActionListener.onResult(false, -1,null);
            }
        }
    }

    private void sharePhoto(Context context,String shareText,String shareFilePath){
        // Set before the helper call so that the resume after the handoff reports success.
        goShare = true;
        if(!TwitterShareHelper.getInstance().sharePhotoOnTwitter(context,shareText,shareFilePath)){
            mActionListener.onResult(false, -1,null);
        }
    }

    /**
     * 获取一次登录的信息
     */
    @Override
    public Map<String, String> getLoginInfo() {
        // Returns the live map, not a copy.
        return mLocalLoginInfo;
    }
}
