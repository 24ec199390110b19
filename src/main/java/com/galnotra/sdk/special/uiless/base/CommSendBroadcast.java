/*
 * Reports SDK results to the host app as broadcasts limited to the app's own package: login,
 * account switch, bind, email-code and user-forbidden events. Each broadcast carries a "type"
 * extra, and most also carry a "success" flag. Success senders read the current user from
 * UserManager and copy its uid, token and login type into the intent; when there is no user, they
 * send the matching failure broadcast instead. A static flag is set by the first successful login
 * broadcast, and it makes notifyLoginOrSwitchAccountSuccess report later successes as account
 * switches. Many senders then close every SDK activity through SDKUIState, while the bind senders
 * do so only when asked.
 */
package com.galnotra.sdk.special.uiless.base;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.CommonErrorConstants;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.error.EmailCodeError;
import com.galnotra.sdk.common.error.SendCodeError;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.lifecycle.SDKUIState;

public class CommSendBroadcast {
    /**
     * Returns the single shared instance, which is created eagerly, so the result is never null.
     */
    public static CommSendBroadcast getInstance() {
        return ourInstance;
    }

    /**
     * Built when the class is loaded, so no locking is needed in getInstance.
     */
    private static final CommSendBroadcast ourInstance = new CommSendBroadcast();
    /**
     * Static and volatile, so a write made on one thread is seen by callers on any other thread.
     * Nothing in this class resets it, so once it is true it stays true for the rest of the
     * process.
     */
    private static volatile boolean sDidNotifyLoginSuccess = false;

    public void notifyLoginOrSwitchAccountSuccess(Context context) {
        // Example: the first call finds false and sends a login broadcast, which sets the flag if
        // a user exists. The second call then finds true and sends a switch broadcast. If the
        // first call had no user, the flag stays false and the next call tries login again.
        if (sDidNotifyLoginSuccess) {
            LLog.i("CommSendBroadcast","notify switch account success");
            notifySwitchAccountSuccess(context);
        } else {
            LLog.i("CommSendBroadcast","notify login success");
            notifyLoginAccountSuccess(context);
        }

    }

    /**
     * 切换账号失败，发送切换账号失败广播
     */
    public void sendSwitchAccountFailBroadcast(Context context, LoginType type, int errorCode) {
        // Failure broadcast carrying no user data, only the caller's login type and error code.
        // Unlike the success path, it does not close SDK activities.
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        // Setting the package keeps the broadcast within receivers of this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_SWITCH_ACCOUNT);
        intent.putExtra("success", false);
        intent.putExtra("login_type", type);
        intent.putExtra("", errorCode);
        context.sendBroadcast(intent);
    }

    public void notifySwitchAccountSuccess(Context context) {
        // The user is read at the time of the call, so the uid and token are those of whichever
        // account UserManager holds right now.
        User currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            intent.setPackage(context.getPackageName());
            intent.putExtra("type", Constants.BroadcastConstants.TYPE_SWITCH_ACCOUNT);
            intent.putExtra("uid", currentUser.getAppUid());
            intent.putExtra("token", currentUser.getAppToken());
            intent.putExtra("login_type", currentUser.getLoginType());
            context.sendBroadcast(intent);
            // Activities close only after the broadcast has been sent, and only on the success
            // path.
            SDKUIState.Companion.getInstance().finishAllSdkActivities();
        } else {
            LLog.re("send_broadcast", "send switch broadcast user is null");
            // With no user to report, a switch failure is sent with TYPE_NONE and the
            // switch-specific null-user error code.
            sendSwitchAccountFailBroadcast(context, LoginType.TYPE_NONE, CommonErrorConstants.ERR_SWITCH_ACCOUNT_USER_NULL);
        }
    }

    /**
     * 登录失败，发送登录失败广播
     */
    public void sendLoginAccountFailBroadcast(Context context, LoginType type, int errorCode) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_LOGIN);
        intent.putExtra("success", false);
        intent.putExtra("login_type", type);
        intent.putExtra("", errorCode);
        context.sendBroadcast(intent);
    }

    public void notifyLoginAccountSuccess(Context context) {
        // Same payload as the switch success, but under the login type. This is the only method
        // that sets the login flag.
        User currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            intent.setPackage(context.getPackageName());
            intent.putExtra("type", Constants.BroadcastConstants.TYPE_LOGIN);
            intent.putExtra("uid", currentUser.getAppUid());
            intent.putExtra("token", currentUser.getAppToken());
            intent.putExtra("login_type", currentUser.getLoginType());
            context.sendBroadcast(intent);
            // The flag is set after a successful send. The null-user branch leaves it unchanged,
            // so a failed login does not turn later calls into switches.
            sDidNotifyLoginSuccess = true;
            SDKUIState.Companion.getInstance().finishAllSdkActivities();
        } else {
            // A missing user becomes a login failure with TYPE_NONE and the same literal code that
            // the bind null-user paths use.
            sendLoginAccountFailBroadcast(context, LoginType.TYPE_NONE, 10020002);
        }
    }

    /**
     * 绑定账号成功，发送绑定成功广播
     * 默认关闭所有SDK相关Activity
     */
    public void sendBindSuccessBroadcast(Context context) {
        // Delegates with isActive set to true, so this form always closes SDK activities on
        // success.
        sendBindSuccessBroadcast(context, true);
    }

    /**
     * The login type comes from the current user. isActive decides only whether SDK activities
     * close after a successful send; the null-user failure below always closes them.
     */
    public void sendBindSuccessBroadcast(Context context, boolean isActive) {
        User currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            intent.setPackage(context.getPackageName());
            intent.putExtra("type", Constants.BroadcastConstants.TYPE_BIND);
            intent.putExtra("success", true);
            intent.putExtra("uid", currentUser.getAppUid());
            intent.putExtra("token", currentUser.getAppToken());
            intent.putExtra("login_type", currentUser.getLoginType());
            context.sendBroadcast(intent);

            if (isActive) {
                SDKUIState.Companion.getInstance().finishAllSdkActivities();
            }
        } else {
            // 当前用户为空，发送绑定失败广播
            sendBindFailBroadcast(context, 10020002, true);
        }
    }

    /**
     * Same as the two-argument form, except that the login_type extra is the caller's value rather
     * than the user's stored type.
     */
    public void sendBindSuccessBroadcast(Context context, LoginType type, boolean isActive) {
        User currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            intent.setPackage(context.getPackageName());
            intent.putExtra("type", Constants.BroadcastConstants.TYPE_BIND);
            intent.putExtra("success", true);
            intent.putExtra("uid", currentUser.getAppUid());
            intent.putExtra("token", currentUser.getAppToken());
            intent.putExtra("login_type", type);
            context.sendBroadcast(intent);

            if (isActive) {
                SDKUIState.Companion.getInstance().finishAllSdkActivities();
            }
        } else {
            // 当前用户为空，发送绑定失败广播
            sendBindFailBroadcast(context, 10020002, true);
        }
    }

    /**
     * 绑定账号失败，发送绑定失败广播
     */
    public void sendBindFailBroadcast(Context context, int errorCode, boolean isActive) {
        // Carries only the type, the error code and success=false, with no uid, token or login
        // type.
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_BIND);
        intent.putExtra("", errorCode);
        intent.putExtra("success", false);
        context.sendBroadcast(intent);

        if (isActive) {
            SDKUIState.Companion.getInstance().finishAllSdkActivities();
        }
    }

    /**
     * Static, unlike the other senders, so it can be called without getInstance. The intent holds
     * only the type, with no success flag.
     */
    public static void sendUserForbiddenBroadcast(Context context) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_USER_FORBIDDEN);
        context.sendBroadcast(intent);
        SDKUIState.Companion.getInstance().finishAllSdkActivities();
    }

    public void sendEmailCodeSuccessBroadcast(Context context) {
        // Does not depend on the current user, so it sends even when no one is logged in.
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_SEND_EMAIL_CODE);
        intent.putExtra("success", true);
        context.sendBroadcast(intent);
        SDKUIState.Companion.getInstance().finishAllSdkActivities();
    }

    public void sendEmailCodeFailBroadcast(Context context, int errorCode) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_SEND_EMAIL_CODE);
        intent.putExtra("success", false);
        // The attached code is mapped through getFinalErrCode, while the message below is looked
        // up from the raw code, so the two are derived from different values.
        intent.putExtra("", CommonWidgetUtils.getFinalErrCode(errorCode));
        intent.putExtra("err_msg", SendCodeError.INSTANCE.getErrorMsg(context, errorCode));
        context.sendBroadcast(intent);
        SDKUIState.Companion.getInstance().finishAllSdkActivities();
    }

    public void sendBindEmailSuccessBroadcast(Context context) {
        // Email-bind success always closes SDK activities; it has no isActive option.
        User currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            intent.setPackage(context.getPackageName());
            intent.putExtra("type", Constants.BroadcastConstants.TYPE_BIND_EMAIL);
            intent.putExtra("success", true);
            intent.putExtra("uid", currentUser.getAppUid());
            intent.putExtra("token", currentUser.getAppToken());
            intent.putExtra("login_type", currentUser.getLoginType());
            context.sendBroadcast(intent);
            SDKUIState.Companion.getInstance().finishAllSdkActivities();
        } else {
            // 当前用户为空，发送绑定失败广播
            sendBindEmailFailBroadcast(context, 10020002);
        }
    }

    public void sendBindEmailFailBroadcast(Context context, int errorCode) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_BIND_EMAIL);
        // Same error-code mapping as the email-code failure, but the message comes from
        // EmailCodeError instead of SendCodeError.
        intent.putExtra("", CommonWidgetUtils.getFinalErrCode(errorCode));
        intent.putExtra("success", false);
        intent.putExtra("err_msg", EmailCodeError.INSTANCE.getErrorMsg(context, errorCode));
        context.sendBroadcast(intent);
        SDKUIState.Companion.getInstance().finishAllSdkActivities();
    }

}
