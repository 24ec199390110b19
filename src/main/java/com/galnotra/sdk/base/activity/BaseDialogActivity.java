/*
 * Hosts dialog-styled SDK screens on a white background, with the content pushed down by the
 * common title bar height. On API 28 and above it can lay out into the display cutout and hide the
 * status bar, depending on isHideSystemUI. It gives subclasses a centred, fixed-size layout and a
 * single loading dialog that is replaced on each show. Toasts are throttled by a flag that blocks
 * new toasts for five seconds. Notch handling moves the content margin by the notch height, on the
 * left in landscape and on the top in portrait.
 */
package com.galnotra.sdk.base.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.NotchUtils;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.common.widget.LoadingDialog;

public class BaseDialogActivity extends CommonTitleActivity {

  private static final String TAG = "BaseDialogActivity";

  // 是否已经在toast
  private boolean mToastIsShowing = false;

  /**
   * Holds only the most recent dialog; showLoadingDialog replaces it and dismissLoadingDialog acts
   * on it.
   */
  private LoadingDialog mLoadingDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setBackgroundColor(Color.WHITE);
    // A top margin equal to the title bar height keeps the content below the common title bar.
    setContentViewMargin(new Rect(0,
        getResources().getDimensionPixelSize(R.dimen.lilith_sdk_common_title_height), 0, 0));

    try {
      //隐藏状态栏系统UI
      if (isHideSystemUI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(attributes);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  protected ViewGroup.LayoutParams getDialogLayoutParams() {
    // Width and height come from dimension resources, and the dialog is centred in a FrameLayout
    // parent.
    int width = getResources().getDimensionPixelSize(R.dimen.lilith_sdk_common_dialog_activity_width);
    int height = getResources().getDimensionPixelSize(R.dimen.lilith_sdk_common_dialog_activity_height);

    final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
    layoutParams.gravity = Gravity.CENTER;
    return layoutParams;
  }

  protected void showLoadingDialog(String text) {
    // A dialog that is still showing is dismissed before a new one is made, so the old one is not
    // left on screen.
    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
      mLoadingDialog.dismiss();
    }
    mLoadingDialog = new LoadingDialog(this);
    // A null or empty text keeps the dialog's default text.
    if (!TextUtils.isEmpty(text)) {
      mLoadingDialog.setText(text);
    }
    mLoadingDialog.show();
  }

  protected void dismissLoadingDialog() {
    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
      mLoadingDialog.dismiss();
    }
  }

  protected void showToast(String msg) {
    // Calls within five seconds of a shown toast are ignored: a call 2 s after the first shows
    // nothing, and one at 6 s shows.
    if (mToastIsShowing) {
      return;
    }
    mToastIsShowing = true;
    CommonToast.makeCommonText(this, msg, Toast.LENGTH_LONG).showAtCenter();
    // The wait runs on the short-task executor, not the UI thread. If the sleep is interrupted,
    // the flag stays set.
    ThreadManager.getInstance().getShortTaskExecutor().execute(() -> {
      try {
        Thread.sleep(5000);
        mToastIsShowing = false;
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    });
  }

  protected void showToast(int msgId) {
    String msg = getResources().getString(msgId);
    showToast(msg);
  }

  protected void showToast(int msgId, String format) {
    // The format string is passed as the single format argument for the resource's placeholder.
    String msg = getResources().getString(msgId, format);
    showToast(msg);
  }

  /**
   * 适配刘海屏
   */
  public void doNotchHandler(final int orientation) {
    try {
      // The callback gets the notch height. Landscape turns it into a left margin and portrait
      // into a top margin, and any other orientation value leaves the margin unchanged.
      NotchUtils.doHandleNotch(this, height -> {
        LLog.d("lilith_notch", TAG + " height is " + height);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
          setContentViewMargin(new Rect(height, 0, 0, 0));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
          setContentViewMargin(new Rect(0, height, 0, 0));
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 刘海屏设置背景
   */
  public void doNotchHandler(final int orientation, int backgroundColor) {
    doNotchHandler(orientation);
    // The colour is applied right after the notch handling is requested.
    mRootView.setBackgroundColor(backgroundColor);
  }

  @Override
  public void setBackgroundColor(int backgroundColor) {
    // Does nothing while mRootView is still null.
    if (mRootView != null) {
      mRootView.setBackgroundColor(backgroundColor);
    }
  }
}
