/*
 * Shows the anti-addiction dialogs and screens chosen by a notification type. A guest timeout
 * opens the identity screen. Child timeouts and forbidden hours show a blocking alert, an adult
 * notice shows a confirm-only alert, and an age limit shows a blocking alert with a formatted
 * message. Dialog work is posted to a UI-thread handler while trace logging runs on the caller's
 * thread, so the log is reported before the dialog appears. The children and age-limit alerts
 * share one field, so showing either dismisses whichever is still open, and their buttons either
 * exit the process or open the account-switch screen.
 */
package com.galnotra.sdk.domestic.abuse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.channel.ChannelBehaviorScene;
import com.galnotra.sdk.base.channel.ChannelServiceFactory;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.ui.Alert;
import com.galnotra.sdk.biz.compliance_ui.R;
import com.galnotra.sdk.common.constant.BroadcastConstants;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ProcessUtil;
import com.galnotra.sdk.lifecycle.SDKUIState;

/**
 * <p>防沉迷弹窗的创建与销毁</p>
 */
public class AbusePreventionDialogManager extends BaseManager {
  private static final String TAG = "AbusePreventionDialogManager";
  private static final AbusePreventionDialogManager INSTANCE = new AbusePreventionDialogManager();
  /**
   * Read once when the eager singleton is built, so a later change to the channel's switch-account
   * scene setting has no effect on dialogs shown afterwards.
   */
  private boolean hideSwitchBtn = ChannelServiceFactory.getInstance().isSceneHide(ChannelBehaviorScene.SwitchAccount);

  private static final String ACTION_IDENTIFY = "com.galnotra.sdk.action.identify";
  private static final String ACTION_SWITCH = "com.galnotra.sdk.action.switch_account";

  /**
   * Targets the current game activity; if none is recorded, the null checks further down turn this
   * into trace logging only.
   */
  public void showDialog(final int type, final int remain) {
    showDialog(SDKUIState.Companion.getInstance().getGameActivity(), type, remain);
  }

  /**
   * Types that match no case are ignored. For the age limit, remain is the value formatted into
   * the message template, not a duration.
   */
  public void showDialog(final Activity activity, final int type, final int remain) {
    switch (type) {
      case BroadcastConstants.TYPE_GUEST_TIMEOUT:
        showActivityGustTimeOut(activity);
        break;
      case BroadcastConstants.TYPE_CHILDREN_TIMEOUT:
        showActivityForChildren(activity, R.string.lilith_sdk_abuse_prevention_notice_children_timeout, "ChildrenTimeout");
        break;
      case BroadcastConstants.TYPE_CHILDREN_FORBIDDEN_TIME:
        showActivityForChildren(activity, R.string.lilith_sdk_abuse_prevention_notice_children_notlogin_thistime, "ChildrenForbiddenTime");
        break;
      case BroadcastConstants.TYPE_ADULT_NOTICE:
        showActivityForChildrenNotice(activity, R.string.lilith_sdk_abuse_prevention_notice_children_notice);
        break;
      case BroadcastConstants.TYPE_AGE_LIMIT:
        // Resolved here because the alert formats it; with no activity it stays null, and the
        // alert step also skips a null activity, so format never receives it.
        String ageTips = activity != null ? activity.getString(R.string.lilith_sdk_abuse_prevention_notice_age_limit) : null;
        showAgeLimitAlert(activity, ageTips, remain);
        break;
    }
  }

  /**
   * 游客时长不足，未实名认证
   */
  private void showActivityGustTimeOut(final Activity activity) {
    showActivity(activity, ACTION_IDENTIFY);
    // Logged right after the screen is requested, even when a null activity meant nothing opened.
    LLog.reportTraceLog("page_heartbeat", "type = GuestTimeout");
  }

  /**
   * 未成年人时长不足或处于不可登录时段
   */
  private Alert alertDialogChildren = null;

  private void showActivityForChildren(final Activity activity, final int msgId, final String type) {
    // Posted to the main looper because dialogs must be built on the UI thread, while callers may
    // be on any thread.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (activity != null) {
          // Dismisses the previous blocking alert so repeated notifications never stack two
          // copies.
          if (alertDialogChildren != null && alertDialogChildren.isShowing()) {
            alertDialogChildren.dismiss();
          }
          // Not cancelable and not dismissed automatically on click, so the player must pick a
          // button, and each handler dismisses explicitly.
          Alert.Builder builder = new Alert.Builder(activity)
              .setMessage(msgId)
              .setCancelable(false)
              .setDismissOnClick(false)
              .setPositiveButton(R.string.lilith_sdk_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  // Exits through the recorded game activity rather than the activity the dialog
                  // was built on.
                  ProcessUtil.exit(SDKUIState.Companion.getInstance().getGameActivity());
                }
              });

          // When the channel hides account switching, confirm is the only button and it ends the
          // process.
          if (!hideSwitchBtn) {
            builder.setNegativeButton(R.string.lilith_sdk_new_switch_account,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showActivity(activity, ACTION_SWITCH);
                  }
                });
          }

          // Kept so the next children or age-limit alert can dismiss this one.
          alertDialogChildren = builder.show();
        }
      }
    });

    LLog.reportTraceLog("page_heartbeat", "type=" + type);
  }

  /**
   * 未成年提醒
   */

  private Alert adultNoticeAlert = null;

  private void showActivityForChildrenNotice(final Activity activity, final int msgId) {
    ThreadManager.getUIHandler().post(new Runnable() {
      @Override
      public void run() {
        if (activity != null) {
          String message = activity.getString(msgId);

          // A separate field from the blocking alerts, so a notice and a blocking alert can be
          // visible at the same time.
          if (adultNoticeAlert != null && adultNoticeAlert.isShowing()) {
            adultNoticeAlert.dismiss();
          }

          adultNoticeAlert = new Alert.Builder(activity)
              .setCancelable(false)
              .setMessage(message)
              .setConfirmButton()
              .show();
        }
      }
    });

    LLog.reportTraceLog("page_heartbeat", "type = ChildrenNotice");
  }

  private void showAgeLimitAlert(final Activity activity, final String msg, final int age) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (activity != null) {
          if (alertDialogChildren != null && alertDialogChildren.isShowing()) {
            alertDialogChildren.dismiss();
          }

          // The resource template receives age as its only format argument. Exit is the negative
          // button here and switching is the positive one, the reverse of the children alert.
          Alert.Builder builder = new Alert.Builder(activity)
              .setMessage(String.format(msg, age))
              .setCancelable(false)
              .setDismissOnClick(false)
              .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  ProcessUtil.exit(SDKUIState.Companion.getInstance().getGameActivity());
                }
              });

          if (!hideSwitchBtn) {
            builder.setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showActivity(activity, ACTION_SWITCH);
              }
            });
          }
          // Reuses the children alert field, so age-limit and children alerts replace each other.
          alertDialogChildren = builder.show();
        }
      }
    });
  }

  /**
   * 在本应用内以指定 action 启动页面
   */
  private void showActivity(Activity activity, String action) {
    if (activity == null) {
      LLog.re(TAG, "AbusePreventionDialogManager activity is null");
      return;
    }
    try {
      Intent intent = new Intent(action);
      // Restricting the intent to this package keeps the implicit action from resolving to another
      // app.
      intent.setPackage(activity.getPackageName());
      // SINGLE_TOP with CLEAR_TOP brings an existing instance of the target screen forward and
      // removes the activities above it instead of stacking a new copy.
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
    } catch (Exception e) {
      // Start failures, such as no matching activity, are logged and swallowed so a dialog button
      // callback never crashes.
      LLog.e(TAG, "AbusePreventionDialogManager showActivity error", e);
    }
  }

  public static AbusePreventionDialogManager getInstance() {
    return INSTANCE;
  }

  /**
   * Lifecycle hooks required by BaseManager; this manager sets up and releases nothing in them.
   */
  @Override
  public void onDestroy() {

  }

  @Override
  public void onCreate() {

  }
}
