package com.galnotra.payment.common.h5mall;

import android.app.Activity;

import com.galnotra.sdk.base.ui.Loading;

/**
 * The loading view of the H5 mall page: it appears only when loading lasts longer than the given
 * delay, and one view at most is shown at a time.
 */
public class H5LoadingDialog {
    private final Activity activity;
    private Loading loading;

    public H5LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the loading view, visible after [delayMillis]; a view already showing is kept.
     */
    public void showDelayed(int delayMillis) {
        if (activity == null || activity.isFinishing() || (loading != null && loading.isShowing())) {
            return;
        }
        loading = new Loading(activity, "", true, delayMillis);
        loading.show();
    }

    public void dismiss() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
