/*
 * Transparent screen that runs one share or re-auth action through a login strategy and reports
 * the outcome to a remote callback. onCreate reads the action id, callback key, parameter bundle
 * and login type from the launching intent and asks SharePluginManager for a strategy. It then
 * starts doAction behind a loading dialog for the listed share ids, or startActionReAuth for id 4.
 * A missing intent, missing strategy or unknown id goes straight to onResult. onResult closes the
 * dialog, forwards the result with its code converted by mapToRemoteCode when a callback key
 * exists, and finishes.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.share.RemoteCallbackManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.share.SharePluginManager;
import com.galnotra.sdk.biz.share_api.R;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.widget.LoadingDialog;

import java.util.Map;

/**
 * 处理登录/分享/刷新Token
 */

@NotifyLifeCycle
public class ActionHandleActivity extends BaseActivity implements BaseLoginStrategy.ActionListener,
        BaseLoginStrategy.PreLoginListener {

    /**
     * Value -3, returned by mapToRemoteCode for input -22.
     */
    private static final int UN_INSTALL = -0x03;

    private BaseLoginStrategy mStrategy;
    /**
     * Stays 0 when the intent has no action_id; 0 matches no case, so it reaches the default
     * failure branch.
     */
    private int mActionId = 0;

    private LoadingDialog mLoadingDialog;
    private String mCallbackKey;
    /**
     * Set only on the doAction branch; makes onResume report success.
     */
    private boolean isShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mActionId = intent.getIntExtra("action_id", 0);
            if (intent.hasExtra("action_callback_key")) {
                this.mCallbackKey = intent.getStringExtra("action_callback_key");
            }

            Bundle strategyParams = intent.getBundleExtra("action_bundle");
            if (strategyParams == null) {
                // Replaces a missing bundle so strategies always get a non-null params object.
                strategyParams = new Bundle();
            }

            LoginType loginType = (LoginType) intent.getSerializableExtra("action_type");

            mStrategy = SharePluginManager.Companion.getInstance().getShareStrategy(this, loginType, this);

            if (mStrategy == null) {
                // No strategy for this login type: code -1, which mapToRemoteCode keeps as -1.
                onResult(false, -1, new Bundle());
                return;
            }
            switch (mActionId) {
                case 1:
                case 2:
                case 3:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 17:
                case 18:
                case 19: {
                    // Closes any earlier dialog so only one is ever showing.
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    isShare = true;
                    mLoadingDialog = new LoadingDialog(this, true);
                    String text = getString(R.string.lilith_sdk_abroad_connecting);
                    // An empty string hides the text line instead of showing blank text.
                    if (!TextUtils.isEmpty(text)) {
                        mLoadingDialog.setText(text);
                    } else {
                        mLoadingDialog.setTextVisibility(View.GONE);
                    }
                    mLoadingDialog.show();
                    // This activity is passed as the listener, so the strategy's outcome arrives
                    // in onResult below.
                    mStrategy.doAction(mActionId, strategyParams, this);
                    break;
                }
                case 4: {
                    // Defaults to 0 when the extra is absent.
                    final int subActionId = intent.getIntExtra("subaction_id", 0);
                    if (mCallbackKey != null) {
                        // Carries the callback key into the strategy's params, since the re-auth
                        // path has no loading dialog or doAction listener.
                        strategyParams.putString("action_callback_key", mCallbackKey);
                    }
                    mStrategy.startActionReAuth(subActionId, strategyParams);
                    break;
                }
                default:
                    onResult(false, -1, null);
                    break;
            }
        } else {
            onResult(false, -1, null);
        }
    }

    /**
     * Converts internal codes to the remote ones: 0 to 0, -22 to -3, -20 to 6, and every other
     * value (for example -1) to -1.
     */
    static int mapToRemoteCode(int errorCode) {
        switch (errorCode) {
            case 0:
                return 0;
            case -22:
                return UN_INSTALL;
            case -20:
                return 6;
            default:
                return -1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        // Whenever the activity resumes with isShare set, success is reported 1000 ms later
        // through onResult, without waiting for a result from the strategy.
        if (isShare) {
            new Handler().postDelayed(() ->
                    onResult(true, 0, null),
                    1000);
        }
    }


    @Override
    public void onResult(boolean isSucceed, int errCode, Bundle params) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // With a null or empty key nothing is sent remotely; the activity still finishes.
        if (!TextUtils.isEmpty(mCallbackKey)) {
            RemoteCallbackManager.getInstance().callbackRemote(mCallbackKey, isSucceed, mapToRemoteCode(errCode), params);
        }

        finish();
    }

    @Override
    public void onSuccess(int actionId, Map<String, String> preLoginParams, final BaseLoginStrategy shareLogic) {
        // Only the re-auth flow (id 4) reacts to pre-login callbacks, by calling finishAll; other
        // action ids ignore them.
        if (mActionId == 4) {
            finishAll();
        }
    }

    @Override
    public void onFail(int actionId, Map<String, String> params, BaseLoginStrategy shareLogic) {
        if (mActionId == 4) {
            finishAll();
        }

    }


}
