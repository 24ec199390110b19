/*
 * Reads all the extras that any command might need before it checks the type. It then picks the
 * argument layout by the "type" extra and calls notifyCmd, which puts the type first, so observers
 * see [type, args...]. Extras that a type doesn't use are read and then dropped, and types not
 * listed here are only logged.
 */
package com.galnotra.sdk.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.base.observer.BaseObservable;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.constant.BroadcastConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

/**
 * Turns the SDK's app-local result broadcasts (action &lt;package&gt;.lilith.sdk, the command in the
 * "type" extra) into notifications of the public observable, in the argument layout that
 * SDKObserver reads for each command.
 */
public class SDKBroadCastReceiver extends BroadcastReceiver {
    private static final String TAG = "SDKBroadCastReceiver";
    /** The error code travels under the empty key. */
    private static final String ATTR_ERR_CODE = BroadcastConstants.ATTR_ERR_CODE;

    private final BaseObservable<BaseObserver> mObservable;

    public SDKBroadCastReceiver(BaseObservable<BaseObserver> observable) {
        mObservable = observable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a type extra there is no command to route, so the broadcast is ignored instead
        // of being handled as type 0.
        if (intent == null || !intent.hasExtra(BroadcastConstants.ATTR_TYPE)) {
            return;
        }
        int type = intent.getIntExtra(BroadcastConstants.ATTR_TYPE, 0);
        // Success defaults to true, so a broadcast that lacks the flag takes the success branch.
        boolean success = intent.getBooleanExtra(BroadcastConstants.ATTR_SUCCESS, true);
        long uid = intent.getLongExtra(BroadcastConstants.ATTR_APP_UID, 0L);
        String token = intent.getStringExtra(BroadcastConstants.ATTR_APP_TOKEN);
        // A missing extra gives a null login type, which is passed on as it is.
        LoginType loginType = (LoginType) intent.getSerializableExtra(BroadcastConstants.ATTR_LOGIN_TYPE);
        int errCode = intent.getIntExtra(ATTR_ERR_CODE, 0);
        String errMsg = intent.getStringExtra(BroadcastConstants.ATTR_ERR_MSG);
        switch (type) {
            case BroadcastConstants.TYPE_LOGIN:
            case BroadcastConstants.TYPE_SWITCH_ACCOUNT:
                // Success and failure share one command id but use different layouts: success
                // sends uid, token, loginType and a trailing empty string, and failure sends
                // false, loginType and errCode. Observers tell them apart by the type of the first
                // argument.
                if (success) {
                    mObservable.notifyCmd(type, uid, token, loginType, "");
                } else {
                    mObservable.notifyCmd(type, false, loginType, errCode);
                }
                break;
            case BroadcastConstants.TYPE_BIND:
                // Bind always sends the full layout, with the success flag first, whatever the
                // outcome.
                mObservable.notifyCmd(type, success, uid, token, loginType, errCode);
                break;
            case BroadcastConstants.TYPE_SEND_EMAIL_CODE:
            case BroadcastConstants.TYPE_BIND_EMAIL:
                mObservable.notifyCmd(type, success, errCode, errMsg);
                break;
            case BroadcastConstants.TYPE_USER_FORBIDDEN:
            case BroadcastConstants.TYPE_PROTOCOL_USER_NO_AGREE:
            case BroadcastConstants.TYPE_PROTOCOL_USER_CONFIRM:
                // These commands carry no arguments, so observers get just [type].
                mObservable.notifyCmd(type);
                break;
            case BroadcastConstants.TYPE_PAY:
                // The price defaults to 0 when it is absent, and the pay type is passed on as a
                // raw Serializable without a cast.
                mObservable.notifyCmd(type, success, intent.getIntExtra(BroadcastConstants.ATTR_PRICE, 0),
                        intent.getStringExtra(BroadcastConstants.ATTR_ITEM_ID),
                        intent.getSerializableExtra(BroadcastConstants.ATTR_PAY_TYPE), errCode);
                break;
            case BroadcastConstants.TYPE_GOOGLEPAY_GIFTCARD_UNCONSUME_GOODS:
            case BroadcastConstants.TYPE_GOOGLEPAY_POINTS_UNCONSUME_GOODS:
                // The cast to Object keeps the String[] as one argument. Without it, the varargs
                // call would spread the SKUs into separate arguments.
                mObservable.notifyCmd(type, (Object) intent.getStringArrayExtra(BroadcastConstants.ATTR_GOODS_SKUS));
                break;
            case BroadcastConstants.TYPE_GENERATE_QRCODE_CALL:
                mObservable.notifyCmd(type, success, intent.getStringExtra(BroadcastConstants.ATTR_QRCODE_INSIDE_PATH));
                break;
            case BroadcastConstants.TYPE_MOBILE_SCORE_CALLBACK:
                mObservable.notifyCmd(type, success, intent.getSerializableExtra(BroadcastConstants.ATTR_MOBILE_SCORE));
                break;
            default:
                LLog.d(TAG, "unhandled broadcast type " + type);
                break;
        }
    }
}
