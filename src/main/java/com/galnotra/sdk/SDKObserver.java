/*
 * SDKObserver turns broadcast events, each an integer type id with a positional Object array, into
 * calls on typed callback methods. onUpdate picks a case by id, casts each array slot to the type
 * that event's layout expects, and forwards the values. Some events fire several overloads in a
 * row: login, bind, pay, launch URL and user-forbidden each reach more than one method. Several
 * cases catch exceptions and then call the same callback again with a fixed error code in place of
 * the payload values. Every callback has a default body, empty for all but one, so a subclass
 * overrides only the events it handles.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.model.MobileScoreInfo;
import com.galnotra.sdk.base.model.ThirdSocialUserInfo;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.constant.AttributionSource;
import com.galnotra.sdk.common.constant.BroadcastConstants;
import com.galnotra.sdk.common.constant.CommonErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.compliance.abuse.HeartBeatType;
import com.galnotra.sdk.payment.cashier.LLHStoreKitWebCashierPurchaseResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A subclass receives events only through onUpdate, which maps each id to one or more of the
 * methods below; overriding onUpdate itself without calling super bypasses all of that dispatch.
 */
public abstract class SDKObserver extends BaseObserver {
    /**
     * The layout of objs differs per id and most cases cast slots without checking them first, so
     * a short array or a slot of another type throws out of onUpdate. The cases wrapped in try are
     * the exception: each either swallows the error or reports a fallback. Ids that match no case
     * are ignored.
     */
    @Override
    public void onUpdate(int id, Object[] objs) {
        // map stays null unless the launch-URL payload has at least four slots.
        Map<String, Object> map = null;
        switch (id) {
            case BroadcastConstants.TYPE_LOGIN:
                // A Boolean false in slot 0 marks failure, with the login type in slot 1 and an
                // error code in slot 2. Any other slot 0 is treated as success, with the uid in
                // slot 0 as a Long, the session in slot 1, the type in slot 2 and extra info in
                // slot 3.
                if (!(objs[0] instanceof Boolean) || (Boolean) objs[0]) {
                    // Both overloads run, three-argument first, so a subclass that overrides both
                    // is called twice for one login.
                    onLoginFinish(((Long) objs[0]).longValue(), (String) objs[1], (LoginType) objs[2]);
                    onLoginFinish(((Long) objs[0]).longValue(), (String) objs[1], (LoginType) objs[2], (String) objs[3]);
                    return;
                }
                onLoginFailed((LoginType) objs[1], ((Integer) objs[2]).intValue());
                return;
            case BroadcastConstants.TYPE_BIND:
                // The four-argument bind callback always runs; the error-code overload follows
                // only when a fifth slot exists, and that slot is read as an Integer code.
                onBindFinish(((Boolean) objs[0]).booleanValue(), ((Long) objs[1]).longValue(), (String) objs[2], (LoginType) objs[3]);
                if (objs.length >= 5) {
                    onBindFinish(((Boolean) objs[0]).booleanValue(), ((Integer) objs[4]).intValue(), ((Long) objs[1]).longValue(), (String) objs[2], (LoginType) objs[3]);
                    return;
                }
                return;
            case BroadcastConstants.TYPE_SWITCH_ACCOUNT:
                // Uses the same success convention as login: only a Boolean false in slot 0
                // selects the failure callback.
                if (!(objs[0] instanceof Boolean) || (Boolean) objs[0]) {
                    onSwitchAccountFinish((Long) objs[0], (String) objs[1], (LoginType) objs[2]);
                    return;
                } else {
                    onSwitchAccountFailed((LoginType) objs[1], ((Integer) objs[2]).intValue());
                    return;
                }
            case BroadcastConstants.TYPE_PAY:
                // Slot 1 goes to the four-argument overload as its amount and to the longer
                // overloads in the sku position. This call sits outside the try, so its casts are
                // not covered by the fallback below.
                onPayFinish(((Boolean) objs[0]).booleanValue(), ((Integer) objs[1]).intValue(), (String) objs[2], (PayType) objs[3]);
                try {
                    // When slot 4 is an Integer it becomes the orderId. A six-slot payload also
                    // triggers the six-argument overload, which reads slot 5 as the sourceSku, so
                    // such a payload produces three pay callbacks in all.
                    if (objs.length >= 5 && (objs[4] instanceof Integer)) {
                        onPayFinish(((Boolean) objs[0]).booleanValue(), ((Integer) objs[4]).intValue(), ((Integer) objs[1]).intValue(), (String) objs[2], (PayType) objs[3]);
                    }
                    if (objs.length >= 6 && (objs[4] instanceof Integer)) {
                        onPayFinish(((Boolean) objs[0]).booleanValue(), ((Integer) objs[4]).intValue(), ((Integer) objs[1]).intValue(), (String) objs[2], (PayType) objs[3], ((Integer) objs[5]).intValue());
                    }
                    // For example, an eight-slot payload with an Integer in slot 4 and Strings in
                    // slots 6 and 7 gives four calls: the PayType four-argument overload, then the
                    // five-, six- and cashier-result overloads. The last takes slot 4, not slot 1,
                    // as its int argument.
                    if (objs.length >= 8) {
                        if (objs[6] != null && (objs[6] instanceof String) && objs[7] != null && (objs[7] instanceof String)) {
                            onPayFinish(((Boolean) objs[0]).booleanValue(), ((Integer) objs[4]).intValue(), (String) objs[2], new LLHStoreKitWebCashierPurchaseResult((String) objs[6], (String) objs[7]));
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // Any exception in the try leads here, sending -3 as the orderId along with
                    // slots 0 to 3. Callbacks that already ran are not undone, so a subclass may
                    // see the five-argument overload twice.
                    onPayFinish(((Boolean) objs[0]).booleanValue(), -3, ((Integer) objs[1]).intValue(), (String) objs[2], (PayType) objs[3]);
                    e.printStackTrace();
                    return;
                }
            case BroadcastConstants.TYPE_IDENTIFY:
                onIdentified();
                return;
            case BroadcastConstants.TYPE_USER_FORGET_ACCOUNT:
                onUserForgetAccount();
                return;
            case BroadcastConstants.TYPE_OUTSIDE_DEVICE_SCORE_CALLBACK:
                try {
                    // The device score result is read from slot 1, not slot 0; a failure is
                    // printed and swallowed without a callback.
                    deviceScoreCall((String) objs[1]);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case BroadcastConstants.TYPE_BROWSER_ACTIVITY_CLOSE_CALLBACK:
                onBrowserActvitiyClosed();
                return;
            case BroadcastConstants.TYPE_GOOGLE_GAMES_CONNECT:
                // On failure, slot 1 is the error code and slot 2 the message; the success
                // callback gets slot 0 as passed.
                if (!(objs[0] instanceof Boolean) || (Boolean) objs[0]) {
                    onGoogleGameConnectSucceed((Boolean) objs[0]);
                    return;
                } else {
                    onGoogleGamesConnectFailed((Boolean) objs[0], (Integer) objs[1], (String) objs[2]);
                    return;
                }
            case BroadcastConstants.TYPE_VERIFY_CODE_CALLBACK:
                // Slot 3 is unboxed to an int, so a null there throws before verifyServerCall
                // runs.
                verifyServerCall((Boolean) objs[0], (String) objs[1], (String) objs[2], (Integer) objs[3], (String) objs[4]);
                return;
            case BroadcastConstants.TYPE_LAUNCH_URL:
                // The deprecated one-argument overload runs first. The extended one follows with
                // source -1 and a null message and map when the payload has fewer than four slots.
                String launchUrl = (String) objs[0];
                int source = -1;
                String errorMessage = null;
                onLaunchUrlUpdated(launchUrl);
                if (objs.length >= 4) {
                    map = (Map) objs[1];
                    errorMessage = (String) objs[2];
                    source = ((Integer) objs[3]).intValue();
                }
                onLaunchUrlUpdated(launchUrl, map, errorMessage, source);
                return;
            case BroadcastConstants.TYPE_PROTOCOL_USER_NO_AGREE:
                // The no-agree and confirm events, the latter handled further down, share
                // userDoInProtocolView and differ only in the flag they pass: false here, true
                // there.
                userDoInProtocolView(false);
                return;
            case BroadcastConstants.TYPE_ABUSE_PREVENT_HEARTBEAT:
                // A true slot 0 carries a HeartBeatType in slot 1 and an enable flag in slot 2. A
                // false slot 0 calls the error callback without reading the other slots.
                if (((Boolean) objs[0]).booleanValue()) {
                    onAbusePrevention((HeartBeatType) objs[1], ((Boolean) objs[2]).booleanValue());
                    return;
                } else {
                    onAbusePreventionHeartbeatError();
                    return;
                }
            case BroadcastConstants.TYPE_APP_TOKEN_REFRESHED:
                // The refresh is forwarded only when all four slots have the expected types; any
                // mismatch drops the event with no callback.
                if (objs[0] instanceof String) {
                    if ((objs[1] instanceof Long) && (objs[2] instanceof String) && (objs[3] instanceof Integer)) {
                        onAppTokenRefreshed((String) objs[0], ((Long) objs[1]).longValue(), (String) objs[2], ((Integer) objs[3]).intValue());
                        return;
                    }
                    return;
                }
                return;
            case BroadcastConstants.TYPE_APP_TOKEN_INVALID:
                onAppTokenInvalid();
                return;
            case BroadcastConstants.TYPE_GOOGLE_PLAY_REVIEW_CALL:
                onGooglePlayReviewFinish();
                return;
            case BroadcastConstants.TYPE_USER_FORBIDDEN:
                // An empty payload yields "" as the duration; the one-argument overload runs
                // before the no-argument one.
                userForbidden(objs.length != 0 ? (String) objs[0] : "");
                userForbidden();
                return;
            case BroadcastConstants.TYPE_GOOGLEPAY_GIFTCARD_UNCONSUME_GOODS:
                // A payload that is not a String[] is dropped silently. The same applies to
                // TYPE_GOOGLEPAY_POINTS_UNCONSUME_GOODS.
                if (objs[0] instanceof String[]) {
                    onGetConsumeGoods((String[]) objs[0]);
                    return;
                }
                return;
            case BroadcastConstants.TYPE_GOOGLEPAY_POINTS_UNCONSUME_GOODS:
                if (objs[0] instanceof String[]) {
                    onGetConsumePointsGoods((String[]) objs[0]);
                    return;
                }
                return;
            case BroadcastConstants.TYPE_ASSOCIATE_MOBILE:
                onMobileAssociated((String) objs[0]);
                return;
            case BroadcastConstants.TYPE_GEE_TEST:
                onGeeTestVarified((Boolean) objs[0]);
                return;
            case BroadcastConstants.TYPE_ABUSE_PREVENT:
                // Slots 1 and 2 are unboxed before the type check, so they must be present even
                // for types that end up ignored. Type 1 halves, 2 clears and 3 resets; for
                // example, type 2 with 50 and 200 calls onEarningCleared(50, 200). Any other type
                // is dropped.
                int resetType = ((Integer) objs[0]).intValue();
                long vouchers = ((Long) objs[1]).longValue();
                long totalVouchers = ((Long) objs[2]).longValue();
                if (resetType != 1) {
                    if (resetType != 2) {
                        if (resetType == 3) {
                            onEarningReset(vouchers, totalVouchers);
                            return;
                        }
                        return;
                    }
                    onEarningCleared(vouchers, totalVouchers);
                    return;
                }
                onEarningHalfed(vouchers, totalVouchers);
                return;
            case BroadcastConstants.TYPE_VOURCHER_UPDATED:
                onVoucherUpdated(((Integer) objs[0]).intValue());
                return;
            case BroadcastConstants.TYPE_UPDATE_ALI:
                onAliAccountUpdated((String) objs[0], (String) objs[1]);
                return;
            case BroadcastConstants.TYPE_ON_MAINT:
                onMaint();
                return;
            case BroadcastConstants.TYPE_REGION_NOTIFY:
                onRegionNotified((String) objs[0]);
                return;
            case BroadcastConstants.TYPE_VIP_RED_POINT:
                onVipGiftBagsUpdate(((Integer) objs[0]).intValue());
                return;
            case BroadcastConstants.TYPE_ATTRIBUTION:
                try {
                    // Failures here are logged through LLog.e with the observer's tag, not
                    // printed.
                    onAttributionCallback((AttributionSource) objs[0], (String) objs[1]);
                    return;
                } catch (Exception e) {
                    LLog.e("SDKObserver", "onAttributionCallback error", e);
                    return;
                }
            case BroadcastConstants.TYPE_PROTOCOL_USER_CONFIRM:
                userDoInProtocolView(true);
                return;
            case BroadcastConstants.TYPE_GENERATE_QRCODE_CALL:
                generateQRCodeCall(((Boolean) objs[0]).booleanValue(), (String) objs[1]);
                return;
            case BroadcastConstants.TYPE_TAPTAP_DLC_COMPLIANCE_CALLBACK:
                onTapTapDlcComplianceCallback(((Integer) objs[0]).intValue());
                return;
            case BroadcastConstants.TYPE_THIRD_PARTY_TOKEN:
                // Only a slot 0 of 2 is forwarded, and it goes to onGetFacebookTokenFinish with
                // slots 1 to 5; every other value is ignored.
                if (2 == ((Integer) objs[0]).intValue()) {
                    onGetFacebookTokenFinish(((Boolean) objs[1]).booleanValue(), (String) objs[2], (String) objs[3], (String) objs[4], (String) objs[5]);
                    return;
                }
                return;
            case BroadcastConstants.TYPE_SEND_EMAIL_CODE:
                onSendEmailCode(((Boolean) objs[0]).booleanValue(), ((Integer) objs[1]).intValue(), (String) objs[2]);
                return;
            case BroadcastConstants.TYPE_BIND_EMAIL:
                onBindEmailFinish(((Boolean) objs[0]).booleanValue(), ((Integer) objs[1]).intValue(), (String) objs[2]);
                return;
            case BroadcastConstants.TYPE_MOBILE_SCORE_CALLBACK:
                try {
                    // Like the device score case, the payload is read from slot 1, and failures
                    // are printed and swallowed.
                    mobileScoreCall((MobileScoreInfo) objs[1]);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case BroadcastConstants.TYPE_QUERY_THIRD_USER_INFO_CALLBACK:
                try {
                    onQueryThirdUserInfo(((Boolean) objs[0]).booleanValue(), ((Integer) objs[1]).intValue(), (List) objs[2]);
                    return;
                } catch (Exception e) {
                    // The fallback reports failure with code -2 and a null list, so subclasses
                    // must handle a null queriedList.
                    onQueryThirdUserInfo(false, -2, null);
                    e.printStackTrace();
                    return;
                }
            case BroadcastConstants.TYPE_CAPTCHA_INFO_CALLBACK:
                try {
                    onCaptchaResultCallback(((Boolean) objs[0]).booleanValue(), ((Integer) objs[1]).intValue(), (String) objs[2]);
                    return;
                } catch (Exception e) {
                    // The fallback passes the unknown-captcha error constant with an empty
                    // message.
                    onCaptchaResultCallback(false, CommonErrorConstants.ERR_CAPTCHA_UNKONW, "");
                    e.printStackTrace();
                    return;
                }
            case BroadcastConstants.TYPE_INVALID_QUICK_LOGIN:
                onInvalidQuickLogin();
                return;
            case BroadcastConstants.TYPE_SAVE_CUSTOM_DATA:
                try {
                    onSaveCustomDataFinish(((Integer) objs[0]).intValue());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The three custom-data cases all fall back to -101; the load case below also
                    // passes an empty HashMap rather than null.
                    onSaveCustomDataFinish(-101);
                    return;
                }
            case BroadcastConstants.TYPE_LOAD_CUSTOM_DATA:
                try {
                    onLoadCustomDataFinish(((Integer) objs[0]).intValue(), (Map) objs[1]);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoadCustomDataFinish(-101, new HashMap());
                    return;
                }
            case BroadcastConstants.TYPE_DELETE_CUSTOM_DATA:
                try {
                    onDeleteCustomDataFinish(((Integer) objs[0]).intValue());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    onDeleteCustomDataFinish(-101);
                    return;
                }
            case BroadcastConstants.TYPE_LAB_DATA:
                try {
                    onGetLABDataFinish(((Boolean) objs[0]).booleanValue(), ((Integer) objs[1]).intValue(), (String) objs[2], (String) objs[3]);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The fallback passes a fixed error code together with a message naming this
                    // class, and an empty data string.
                    onGetLABDataFinish(false, 10990205, "SDKObserver exception", "");
                    return;
                }
            default:
                return;
        }
    }

    public void onGooglePlayReviewFinish() {
    }

    protected void onAppTokenInvalid() {
    }

    /**
     * Reached only when the refresh payload passed every type check: a String, a Long, a String
     * and an Integer.
     */
    protected void onAppTokenRefreshed(String token, long expires, String refreshToken, int refreshExpires) {
    }

    /**
     * Receives only payloads that were String arrays; other payloads never reach it.
     */
    public void onGetConsumeGoods(String[] skuList) {
    }

    @Deprecated
    public void onGeeTestVarified(boolean success) {
    }

    public void onMobileAssociated(String mobile) {
    }

    /**
     * onEarningReset, onEarningHalfed and onEarningCleared receive the same two Long slots and are
     * chosen by resetType 3, 1 and 2.
     */
    @Deprecated
    public void onEarningReset(long bonus, long totalBonus) {
    }

    @Deprecated
    public void onEarningHalfed(long bonus, long totalBonus) {
    }

    @Deprecated
    public void onEarningCleared(long bonus, long totalBonus) {
    }

    public void onVoucherUpdated(int discount) {
    }

    @Deprecated
    public void onGoogleGameConnectSucceed(boolean success) {
    }

    @Deprecated
    public void onGoogleGamesConnectFailed(boolean success, int errorCode, String errorMessage) {
    }

    /**
     * Always called just before the four-argument overload for the same event.
     */
    @Deprecated
    public void onLaunchUrlUpdated(String url) {
    }

    /**
     * The default logs the URL, source and message, then each map entry, at debug level with an
     * empty tag. An override that does not call super loses this logging. extData may be null when
     * the payload was short.
     */
    public void onLaunchUrlUpdated(String url, Map<String, Object> extData, String errorMessage, int source) {
        LLog.d("", "onLaunchUrlUpdated url = " + url + ", source = " + source + ", errorMessage = " + errorMessage);
        if (extData != null) {
            for (Map.Entry<String, Object> entry : extData.entrySet()) {
                LLog.d("", "onLaunchUrlUpdated key = " + entry.getKey() + " value = " + entry.getValue());
            }
        }
    }

    public void onAliAccountUpdated(String alipayName, String alipayAccount) {
    }

    public void onMaint() {
    }

    public void onRegionNotified(String msg) {
    }

    public void onVipGiftBagsUpdate(int status) {
    }

    public void onAttributionCallback(AttributionSource source, String message) {
    }

    public void onGetConsumePointsGoods(String[] skuList) {
    }

    /**
     * Runs right after the three-argument overload on every successful login.
     */
    public void onLoginFinish(long uid, String session, LoginType loginType, String extraInfo) {
    }

    public void onLoginFinish(long uid, String session, LoginType loginType) {
    }

    public void onLoginFailed(LoginType loginType, int errorCode) {
    }

    public void onSwitchAccountFinish(long uid, String session, LoginType loginType) {
    }

    public void onSwitchAccountFailed(LoginType loginType, int errorCode) {
    }

    public void onBindFinish(boolean success, long uid, String session, LoginType loginType) {
    }

    /**
     * Called only when the bind payload has at least five slots.
     */
    public void onBindFinish(boolean success, int errorCode, long uid, String session, LoginType loginType) {
    }

    /**
     * orderId comes from slot 4, or is -3 when the pay case fell into its catch.
     */
    public void onPayFinish(boolean success, int orderId, int sku, String result, PayType payType) {
    }

    /**
     * sourceSku comes from slot 5 and is delivered only for payloads of six or more slots.
     */
    protected void onPayFinish(boolean success, int orderId, int sku, String result, PayType payType, int sourceSku) {
    }

    /**
     * Called only for payloads of eight or more slots whose slots 6 and 7 are both Strings; amount
     * comes from slot 4.
     */
    protected void onPayFinish(boolean success, int amount, String result, LLHStoreKitWebCashierPurchaseResult purchaseResult) {
    }

    /**
     * The first pay callback for every pay event; amount comes from slot 1.
     */
    public void onPayFinish(boolean success, int amount, String result, PayType payType) {
    }

    public void onIdentified() {
    }

    public void onUserForgetAccount() {
    }

    public void onBrowserActvitiyClosed() {
    }

    public void userForbidden() {
    }

    /**
     * The duration is "" when the forbidden payload was empty; this overload runs before the
     * no-argument one.
     */
    public void userForbidden(String duration) {
    }

    public void userDoInProtocolView(boolean isShow) {
    }

    public void verifyServerCall(boolean success, String result, String info, int gameErrorCode, String orderId) {
    }

    /**
     * Receives slot 1 of the device score payload.
     */
    @Deprecated
    public void deviceScoreCall(String result) {
    }

    /**
     * Called only when the heartbeat payload's slot 0 is true.
     */
    protected void onAbusePrevention(HeartBeatType heartBeatType, boolean enableHeartBeat) {
    }

    protected void onAbusePreventionHeartbeatError() {
    }

    public void generateQRCodeCall(boolean success, String appLink) {
    }

    public void onTapTapDlcComplianceCallback(int type) {
    }

    public void onGetFacebookTokenFinish(boolean isCallbackSuc, String facebookToken, String timespan, String id, String name) {
    }

    public void onSendEmailCode(boolean success, int resultCode, String errorMessage) {
    }

    public void onBindEmailFinish(boolean success, int errorCode, String externName) {
    }

    public void mobileScoreCall(MobileScoreInfo info) {
    }

    /**
     * queriedList is null when the dispatch fell into its catch.
     */
    public void onQueryThirdUserInfo(boolean success, int errorCode, List<ThirdSocialUserInfo> queriedList) {
    }

    public void onCaptchaResultCallback(boolean success, int errorCode, String msg) {
    }

    public void onInvalidQuickLogin() {
    }

    public void onSaveCustomDataFinish(int code) {
    }

    /**
     * Receives a raw Map cast from slot 1, or an empty map with code -101 when the dispatch
     * failed.
     */
    public void onLoadCustomDataFinish(int code, Map<String, String> data) {
    }

    public void onDeleteCustomDataFinish(int code) {
    }

    /**
     * On a dispatch failure this receives false, a fixed code, a message naming the observer and
     * an empty dataJson.
     */
    public void onGetLABDataFinish(boolean isSuccess, int code, String message, String dataJson) {
    }
}
