/*
 * Listens for compliance broadcasts and acts on the game's current activity. A guest-timeout
 * command opens an identity web page in a separate activity, and the two play-time-limit commands
 * show an alert that cannot be cancelled and whose button exits the process. The observer is
 * started in onCreate and stopped in onDestroy, so commands are handled only between those two
 * lifecycle calls. The game activity is looked up from the shared UI state each time a command
 * arrives, and nothing happens when there is none.
 */
package com.galnotra.sdk.abroad.abuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.ui.Alert;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.biz.compliance_ui.R;
import com.galnotra.sdk.common.constant.BroadcastConstants;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ProcessUtil;
import com.galnotra.sdk.compliance.observer.AbuseObserver;
import com.galnotra.sdk.lifecycle.SDKUIState;

public class AbusePreventionDialogManager extends BaseManager {
    private static final String TAG = "AbusePreventionDialogManager";

    /**
     * This is an intent action, not a class name; showActivity restricts the intent to the game's
     * own package, so only an activity there that declares this action can receive it.
     */
    private static final String ACTIVITY_REAL_NAME = "com.galnotra.sdk.action.identify.vietnam";

    /**
     * onNotify runs for each received command; commands other than the three checked below are
     * ignored.
     */
    private final AbuseObserver abuseObserver = new AbuseObserver() {
        @Override
        protected void onNotify(int command, int result) {
            LLog.d(TAG, "broadcast type = " + command);
            Activity activity = SDKUIState.Companion.getInstance().getGameActivity();
            if (activity == null) {
                LLog.d(TAG, "activity is null");
                return;
            }
            // 26: forced real-name identification; 62 / 63: play time limits
            if (command == BroadcastConstants.TYPE_GUEST_TIMEOUT) {
                showActivity(activity);
            } else if (command == BroadcastConstants.TYPE_CHILDREN_ONCE_ONLINE_LIMIT ||
                    command == BroadcastConstants.TYPE_CHILDREN_ONE_DAY_ONLINE_LIMIT) {
                showAlert(activity, command);
            }
        }
    };

    @Override
    public Object invoke(String methodName, Object... args) {
        return super.invoke(methodName, args);
    }

    /**
     * Opens the page only when every gate passes: a current user exists, that user is not yet
     * identified, an H5 host is configured, and either the read-only config flag is set or the
     * build is a publication build. Any failed gate returns silently.
     */
    private void showActivity(Activity gameActivity) {
        if (gameActivity == null) {
            LLog.re(TAG, "AbusePreventionDialogManager activity is null");
            return;
        }
        AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
        if (accountService == null || accountService.getCurrentUser() == null) {
            return;
        }
        if (accountService.getCurrentUser().userInfo.isIdentified()) {
            return;
        }
        String h5Url = SDKConfig.INSTANCE.getConfigParams().getH5HostUrl();
        if (TextUtils.isEmpty(h5Url)) {
            return;
        }
        Bundle bundle = SDKConfig.INSTANCE.getReadOnlyConfigBundle();
        boolean isAboradVnForceRealName = bundle.getBoolean("lilith_sdk_is_vietnam_force_realname", false);
        boolean isNeedShow = isAboradVnForceRealName || SDKConfig.INSTANCE.isPublication();
        if (!isNeedShow) {
            return;
        }
        // Any path on the configured host URL is replaced by /identity while the scheme and host
        // are kept, and the two flags are appended as query parameters.
        Uri uri = Uri.parse(h5Url).buildUpon().path("/identity")
                .appendQueryParameter("showSwitchAccount", "1")
                .appendQueryParameter("showBack", "0")
                .build();
        try {
            Intent intent = new Intent(ACTIVITY_REAL_NAME);
            intent.setPackage(gameActivity.getPackageName());
            // NEW_TASK lets the launch proceed outside the caller's task; a launch failure, such
            // as no matching activity, is caught below and only logged.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WebViewParams params = new WebViewParams(uri.toString());
            //无关闭按钮
            params.setShowHeader(false);
            intent.putExtra("extra_params", params);
            gameActivity.startActivity(intent);
        } catch (Exception e) {
            LLog.e(TAG, "AbusePreventionDialogManager showActivity error", e);
        }
    }

    /**
     * The message is chosen by command, and any other command leaves it empty. Strings come from
     * the SDK's context, while the alert itself is built on the game activity.
     */
    private void showAlert(Activity activity, int command) {
        Context context = SDKConfig.INSTANCE.getContext();
        if (context == null) {
            return;
        }
        String msg = "";
        if (command == BroadcastConstants.TYPE_CHILDREN_ONCE_ONLINE_LIMIT) {
            msg = context.getString(R.string.lilith_sdk_vietnam_once_limit);
        } else if (command == BroadcastConstants.TYPE_CHILDREN_ONE_DAY_ONLINE_LIMIT) { //一天累计超限
            msg = context.getString(R.string.lilith_sdk_vietnam_one_day_limit);
        }

        // Because the dialog cannot be cancelled, confirming is the only way out, and confirming
        // dismisses it and then exits the process through ProcessUtil.
        new Alert.Builder(activity)
                .setCancelable(false)
                .setMessage(msg)
                .setConfirmButton((dialog, which) -> {
                    dialog.dismiss();
                    ProcessUtil.exit(activity);
                })
                .show();
    }

    @Override
    public void onCreate() {
        abuseObserver.startObserve();
    }

    @Override
    public void onDestroy() {
        abuseObserver.stopObserve();
    }
}
