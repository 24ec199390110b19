package com.galnotra.sdk.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.common.constant.BroadcastConstants;
import com.galnotra.sdk.common.util.LLog;

/**
 * Receives the broadcasts that the SDK sends to the modules outside its core (action
 * &lt;package&gt;.lilith.outside, the command in the "type" extra).
 */
public class OutSideBroadCaseReceiver extends BroadcastReceiver {
    private static final String TAG = "OutSideBroadCaseReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        LLog.reportTraceLog(TAG, "outside broadcast type=" + intent.getIntExtra(BroadcastConstants.ATTR_TYPE, 0));
    }
}
