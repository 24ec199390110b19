/*
 * Extends the platform Dialog so each show, cancel, dismiss and key callback first runs this
 * class's own handler and then any listener a caller sets. This works because init installs
 * wrapping listeners and each setter re-wraps. show arms an auto-dismiss task on the UI handler,
 * 10 seconds by default; showDelayed posts a deferred show, and dismiss cancels both pending
 * tasks. Key presses and joystick motion go to FocusNavHelper through per-dialog trackers that are
 * cleared on dismiss. An optional immersive mode keeps the window unfocusable until it is shown,
 * then copies the host Activity's system UI visibility.
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.ui.DirectionalInputTracker;
import com.galnotra.sdk.base.ui.FocusNavHelper;
import com.galnotra.sdk.base.ui.KeyPressTracker;
import com.galnotra.sdk.common.util.LLog;

import java.lang.ref.SoftReference;

public class BaseDialog extends Dialog implements
        DialogInterface.OnShowListener, DialogInterface.OnDismissListener,
        DialogInterface.OnCancelListener, DialogInterface.OnKeyListener {

    private static final String TAG = "BaseDialog";

    /**
     * A soft reference, so the dialog does not keep its context strongly reachable; getActivity
     * returns null once it is cleared or when the context is not an Activity.
     */
    protected SoftReference<Context> mContextRef;
    /**
     * When true, cancelling the dialog also calls the host Activity's onBackPressed, as done in
     * onCancel.
     */
    protected boolean bCallActivityBackOnCancel = false;
    /**
     * Enables the immersive handling in invalidateFitsImmerseFlagBeforeShow and onShow; it has to
     * be set through setFitsImmerseFlag before the dialog is shown.
     */
    protected boolean bFitsImmerseFlag = false;

    /**
     * Held as fields so that these same Runnable instances can be passed to removeCallbacks, which
     * matches by identity; a fresh method reference on each call would not be removed.
     */
    private final Runnable dismissTask = this::dismiss;
    private final Runnable showTask = this::show;

    /**
     * Mirrors the cancelable state so onKey can pass it to FocusNavHelper; setCancelable and the
     * three-argument constructor keep it in sync.
     */
    private boolean bCancelable = true;

    /**
     * Per-dialog input state for FocusNavHelper, reset in onDismiss so presses from one showing do
     * not carry into the next.
     */
    private final KeyPressTracker mappedKeyPresses = new KeyPressTracker();
    private final DirectionalInputTracker directionalInputs = new DirectionalInputTracker();


    public BaseDialog(Context context) {
        super(context);
        init(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        bCancelable = cancelable;
        init(context);
    }

    /**
     * Passing null to each setter installs the wrapping listeners, so the onShow, onCancel, onKey
     * and onDismiss methods below run even when no caller ever sets a listener; a subclass
     * overriding init has to call super to keep this.
     */
    protected void init(Context context) {
        mContextRef = new SoftReference<>(context);
        setOnCancelListener(null);
        setOnShowListener(null);
        setOnKeyListener(null);
        setOnDismissListener(null);
        invalidateFitsImmerseFlagBeforeShow();
    }

    /**
     * 界面创建时注意调用该方法实现手机平板沉浸模式 在展示之前调用
     */
    public void invalidateFitsImmerseFlagBeforeShow() {
        // From init this runs while bFitsImmerseFlag still holds false, so it adds nothing there;
        // a caller enabling the flag must call it again before show for it to take effect.
        // FLAG_NOT_FOCUSABLE then stays set until onShow clears it.
        if (bFitsImmerseFlag) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }


    @Override
    public void setOnShowListener(final OnShowListener listener) {
        // The caller's listener, which may be null, is captured and runs after the dialog's own
        // onShow; setting another listener replaces the whole wrapper, so only the latest caller
        // listener is chained.
        super.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BaseDialog.this.onShow(dialog);
                if (listener != null) {
                    listener.onShow(dialog);
                }
            }
        });
    }

    @Override
    public void setOnCancelListener(final OnCancelListener listener) {
        super.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BaseDialog.this.onCancel(dialog);
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            }
        });
    }

    @Override
    public void setOnDismissListener(final OnDismissListener listener) {
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseDialog.this.onDismiss(dialog);
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        });
    }

    @Override
    public void setOnKeyListener(final OnKeyListener listener) {
        super.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The dialog's own handler runs first; the caller's listener is then always
                // invoked, because it is the left operand of the OR, and the key counts as
                // consumed if either returns true.
                boolean onKey = BaseDialog.this.onKey(dialog, keyCode, event);

                if (listener != null)
                    return listener.onKey(dialog, keyCode, event) || onKey;

                return onKey;
            }
        });
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        bCancelable = flag;
    }

    /**
     * dismissTimeout is in milliseconds. If the dialog is already showing, the method returns
     * without touching the timers, so the existing auto-dismiss deadline is kept.
     */
    public void show(int dismissTimeout) {
        if (isShowing()) {
            return;
        }

        // The window is only added while the host Activity exists and is not finishing; with a
        // non-Activity context or a cleared reference nothing is shown, yet the dismiss task below
        // is still scheduled.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            try {
                super.show();
            } catch (Exception e) {
                LLog.w(TAG, "show:", e);
            }
        }

        try {
            // Cancels a pending showDelayed and any earlier deadline before arming the new one, so
            // the last show call decides when the dialog closes.
            ThreadManager.getUIHandler().removeCallbacks(showTask);
            ThreadManager.getUIHandler().removeCallbacks(dismissTask);
            ThreadManager.getUIHandler().postDelayed(dismissTask, dismissTimeout);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void show() {
        show(10000);
    }

    /**
     * Posts showTask, which calls show() and so starts the 10-second auto-dismiss; for example,
     * showDelayed(2000) shows the dialog after 2000 ms and dismisses it about 12000 ms after this
     * call, unless dismiss() runs first.
     */
    public void showDelayed(int timeout) {
        ThreadManager.getUIHandler().postDelayed(showTask, timeout);
    }

    @Override
    public void dismiss() {
        // Pending tasks are removed before the isShowing check, so dismiss() also cancels a
        // scheduled showDelayed on a dialog that is not visible yet.
        ThreadManager.getUIHandler().removeCallbacks(showTask);
        ThreadManager.getUIHandler().removeCallbacks(dismissTask);

        if (!isShowing()) {
            return;
        }
        Activity activity = getActivity();
        // The window is dismissed only while the owning Activity exists, including while it is
        // finishing. With a non-Activity context nothing is dismissed here.
        if (activity != null) {
            try {
                super.dismiss();
            } catch (Exception e) {
                LLog.w(TAG, "dismiss:", e);
            }
        }


    }

    public Activity getActivity() {
        if (mContextRef == null)
            return null;
        Context context = mContextRef.get();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The window was kept unfocusable until now; the Activity's system UI visibility flags are
        // copied onto the dialog's decor view first, and only then is focus allowed again so the
        // dialog can receive key input.
        if (bFitsImmerseFlag) {
            Window window = getWindow();
            if (window != null) {
                if (getActivity() != null) {
                    try {
                        window.getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Activity activity = getActivity();
        if (bCallActivityBackOnCancel && activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mappedKeyPresses.clear();
        directionalInputs.clear();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return FocusNavHelper.handleDialogKey(this, mappedKeyPresses, keyCode, event, bCancelable);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        Window window = getWindow();
        // Joystick motion is first offered to FocusNavHelper for moving focus inside the dialog's
        // decor view; only events it leaves unhandled reach the normal dispatch.
        if (window != null && FocusNavHelper.handleJoystickMotion(event, window.getDecorView(), directionalInputs)) {
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    public void setCallActivityBackOnCancel(boolean bCallActivityBackOnCancel) {
        this.bCallActivityBackOnCancel = bCallActivityBackOnCancel;
    }

    public void setFitsImmerseFlag(boolean fitsFlag) {
        this.bFitsImmerseFlag = fitsFlag;
    }
}
