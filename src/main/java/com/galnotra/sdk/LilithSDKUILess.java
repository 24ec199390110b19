/*
 * Serves the SDK's login, account-centre, email-binding and purchase entry points by sending each
 * call to an account screen from AccountNavigator, an account call from AccountServiceFactory, or
 * the in-app payment proxy. Results go back to the game as broadcasts from CommSendBroadcast,
 * AccountNotification events or observable commands. Email binding is split in two: the game
 * requests a code for the bind scene with startSendEmailCode and later submits the address and
 * code with startBindEmail, and each step answers with its own success or fail broadcast. Every
 * purchase overload ends in startPay(Activity, LLHPayParams), which accepts only product params
 * and drops quick repeats using a static timestamp. Cashier lookups go to a CashierService found
 * at run time.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.galnotra.sdk.abroad.payment.IapPaymentProxy;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.account.interfaces.account.BindFailResult;
import com.galnotra.sdk.account.interfaces.account.SendCodeResult;
import com.galnotra.sdk.account.report.LoginUiFunnel;
import com.galnotra.sdk.account.notification.AccountNotification;
import com.galnotra.sdk.account.ui.AccountNavigator;
import com.galnotra.sdk.account.ui.bind.Bind;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.constant.BroadcastConstants;
import com.galnotra.sdk.common.constant.CommonErrorConstants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.constant.SendCodeScene;
import com.galnotra.sdk.common.constant.SendCodeType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.core.async.GeneralException;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.payment.LLHPayParams;
import com.galnotra.sdk.payment.LLHPayWay;
import com.galnotra.sdk.payment.LLHPricePayParams;
import com.galnotra.sdk.payment.LLHProductPayParams;
import com.galnotra.sdk.payment.cashier.CashierProductInfo;
import com.galnotra.sdk.payment.cashier.CashierService;
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig;
import com.galnotra.sdk.payment.iap.IapProductType;
import com.galnotra.sdk.payment.report.PaymentReporter;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * SDK一些方法的抽象，便于没有界面时的实现
 */
public class LilithSDKUILess extends LilithSDK {

    private final static String TAG = "LilithUILess";

    /**
     * Time of the last product startPay call, from SystemClock.elapsedRealtime. Being static, one
     * throttle covers every caller, and it is rewritten on each product call whether or not the
     * pay went ahead.
     */
    private static long mLastClick;
    /**
     * Window in milliseconds within which a repeated product pay is dropped.
     */
    private static long mClickInterval = 1000L;

    @Override
    public void startLogin(final Activity activity) {
        // The funnel call comes before the null check, so a call with no activity is still counted
        // even though no screen opens.
        LoginUiFunnel.callLogin();
        if (activity == null) {
            return;
        }
        // Each call takes a fresh session id and logs it as account_session_start, with
        // api_calling naming this entry point.
        int sessionId = CommonReportUtils.getNewSessionId();
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", String.valueOf(sessionId));
        params.put("api_calling", "llh_startLogin");
        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account",
                params);

        AccountNavigator.INSTANCE.showAutoLogin(activity);
    }

    @Override
    public void startLogin(Activity activity, int
            demandLoginTypes) {
        // This overload repeats the one-argument path step for step and logs the same api_calling
        // value.
        LoginUiFunnel.callLogin();
        if (activity == null) {
            return;
        }
        int sessionId = CommonReportUtils.getNewSessionId();
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", String.valueOf(sessionId));
        params.put("api_calling", "llh_startLogin");
        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account",
                params);
        AccountNavigator.INSTANCE.showAutoLogin(activity);
    }

    @Override
    public void startSwitchAccount(Activity activity) {
        // Logs at error level, then opens the same switch screen as showSwitchAccount.
        Log.e(TAG, "startSwitchAccount: Deprecated");
        showSwitchAccount(activity);
    }

    @Override
    public void startBindEmailUseSDK(Activity activity) {
        LLog.d(TAG, "startBindEmailUseSDK");
        if (activity == null) {
            return;
        }
        // Needs a logged-in user. Without one the call returns silently and no broadcast reaches
        // the game.
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        // If the user already holds the login type that LoginType.parseValue(1, 0) yields, the
        // game gets a bind-fail broadcast with ERR_BIND_HAS_BIND instead of the bind screen.
        if (user.userInfo.containsLoginType(LoginType.parseValue(1, 0))) {
            CommSendBroadcast.getInstance().sendBindEmailFailBroadcast(SDKConfig.INSTANCE.getContext(), CommonErrorConstants.ERR_BIND_HAS_BIND);
            return;
        }
        AccountNavigator.INSTANCE.showBindEmail(activity, null, false);
    }

    @Override
    public void startBindEmail(final Activity activity, String email, String verifyCode) {
        LLog.d(TAG, "startBindEmail");
        if (activity == null) {
            LLog.e(TAG, "startBindEmail activity is null");
            return;
        }
        // A null email or code returns after an error log with no broadcast, so the game hears
        // nothing back.
        if (email == null || verifyCode == null) {
            LLog.e(TAG, "startBindEmail email or verifyCode is null");
            return;
        }

        EmailLoginParams params = new EmailLoginParams();
        params.setAccount(email.trim());
        params.setCode(verifyCode.trim());
        AccountServiceFactory.getInstance().bind(activity, params, new SimpleResultCallback<Unit, BindFailResult>() {
            @Override
            public void onSuccess(Unit emailLoginResult) {
                LLog.i(TAG, "startBindEmail success");
                // Success and failure are both reported as broadcasts sent through the activity;
                // the failure broadcast carries the service's error code.
                CommSendBroadcast.getInstance().sendBindEmailSuccessBroadcast(activity);
            }

            @Override
            public void onError(int errCode, String errMsg, BindFailResult data) {
                LLog.e(TAG, "startBindEmail error errCode = " + errCode + " errMsg = " + errMsg);
                CommSendBroadcast.getInstance().sendBindEmailFailBroadcast(activity, errCode);
            }
        });
    }

    @Override
    public void startSendEmailCode(final Activity activity, String email) {
        if (activity == null) {
            LLog.e(TAG, "startSendEmailCode activity is null");
            return;
        }
        // The email is passed as given, and the code is requested for the BIND scene, the same
        // scene startBindEmail completes.
        AccountServiceFactory.getInstance().sendCode(email,
                SendCodeType.EMAIL, SendCodeScene.BIND, new SimpleResultCallback<SendCodeResult, SendCodeResult>() {
                    @Override
                    public void onSuccess(SendCodeResult sendCodeResult) {
                        LLog.i(TAG, "startSendEmailCode success");
                        CommSendBroadcast.getInstance().sendEmailCodeSuccessBroadcast(activity);
                    }

                    @Override
                    public void onError(int errCode, String errMsg, SendCodeResult data) {
                        LLog.e(TAG, "startSendEmailCode error errCode = " + errCode + " errMsg = " + errMsg);
                        CommSendBroadcast.getInstance().sendEmailCodeFailBroadcast(activity, errCode);
                    }
                }
        );
    }

    @Override
    public void startBindAccount(Activity activity) {
        Log.e(TAG, "startBindAccount: Deprecated");
        // Opens the general bind screen rather than the email one.
        AccountNavigator.INSTANCE.showBind(activity, false);
    }

    @Override
    public void startSwitchAccount(Activity activity, LoginType loginType) {
        Log.e(TAG, "startSwitchAccount: Deprecated");
        showSwitchAccount(activity);
    }


    @Override
    public void bindLogin(Activity activity, LoginType bindLoginType) {
        Log.e(TAG, "bindLogin: Deprecated");
        // Handed on as the user centre binds a type: the Lilith account on its own screen, a third
        // party through its sign-in, with the result told to the game.
        if (bindLoginType == LoginType.TYPE_MOBILE_LOGIN) {
            // The mobile type is tested first, and this branch does no null check on the activity.
            AccountNavigator.INSTANCE.showBindPhone(activity);
        } else if (bindLoginType != null && bindLoginType.isPlatformLogin()) {
            // Platform login types go to showBindLilith with a null second argument.
            AccountNavigator.INSTANCE.showBindLilith(activity, null);
        } else if (activity != null && bindLoginType != null) {
            // Any other type binds through a Bind running on a main-thread coroutine scope, with
            // outcomes reported through AccountNotification. A failure that is not a
            // GeneralException reports code -1. With a null activity or type, nothing happens.
            new Bind(activity, CoroutineScopeKt.MainScope(),
                    (user, params) -> {
                        AccountNotification.INSTANCE.notifyBindSuccess(params.getType());
                        return Unit.INSTANCE;
                    },
                    (e, params) -> {
                        AccountNotification.INSTANCE.notifyBindFail(e instanceof GeneralException ? ((GeneralException) e).getErrCode() : -1);
                        return Unit.INSTANCE;
                    }).bindThirdParty(bindLoginType);
        }
    }

    @Override
    public void switchOrLinkAccount(Activity activity) {
        LLog.d(TAG, "switchOrLinkAccount");
        // Both an activity and a logged-in user are required; otherwise only a debug log is
        // written.
        if (activity == null || UserManager.getInstance().getCurrentUser() == null) {
            LLog.d(TAG, "switchOrLinkAccount: activity = " + activity);
            return;
        }

        AccountNavigator.INSTANCE.showProfile(activity);

        // Unlike startLogin, the session log is uploaded after the screen is asked to open.
        int sessionId = CommonReportUtils.getNewSessionId();
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", String.valueOf(sessionId));
        params.put("api_calling", "llh_switchOrLinkAccount");
        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account",
                params);
    }

    @Override
    public void startCodeTest(Activity activity, String tag) {
        // Only writes a log; nothing else runs.
        Log.e(TAG, "startCodeTest: Deprecated");
    }
    

    /**
     * The college (age) verification page of the logged-in user; its result goes to the callback.
     */
    @Override
    public void showCollegeVerification(Activity activity, SDKRemoteCallback sdkRemoteCallback) {
        AccountNavigator.INSTANCE.showCollegeVerification(activity, sdkRemoteCallback);
    }

    @Override
    public void showSwitchAccount(Activity activity) {
        // Fixed options are passed: the first flag false and the other four true.
        AccountNavigator.INSTANCE.showSwitchAccount(activity, new AccountNavigator.SwitchAccountOptions(false, true, true, true, true));
    }

    @Override
    public void startCancelAccount(Activity activity){
        // Same guard as switchOrLinkAccount: with no activity or no user, only a debug log is
        // written.
        if(activity == null || UserManager.getInstance().getCurrentUser() == null) {
            LLog.d("startCancelAccount", "activity = " + activity);
            return;
        }
        // "ingame" is passed as the second argument to the delete-account screen.
        AccountNavigator.INSTANCE.showDeleteAccount(activity, "ingame");
    }

    @Override
    public LLHPayWay getActivePayWay() {
        // Always Iap, which is why the price pays below are refused by startPay.
        return LLHPayWay.Iap;
    }

    @Override
    public void startPay(final Activity activity, String productId, String productName) {
        startPay(activity, productId, productName, "");
    }

    @Override
    public void startPay(final Activity activity, String productId, String productName, String payload) {
        // A one-off product is typed IapProductType.INAPP, and its cashier options are cleared to
        // null before the common startPay.
        LLHProductPayParams payParams = new LLHProductPayParams(productId, IapProductType.INAPP, productName, payload);
        payParams.setCashierOptionParams(null);
        startPay(activity, payParams);
    }

    @Override
    public void startPaySubscription(final Activity activity, String subscriptionId, String productName) {
        startPaySubscription(activity, subscriptionId, productName, "");
    }

    @Override
    public void startPaySubscription(final Activity activity, String subscriptionId, String productName, String payload) {
        // Same as the product path, but typed SUBS.
        LLHProductPayParams payParams = new LLHProductPayParams(subscriptionId, IapProductType.SUBS, productName,
                payload);
        payParams.setCashierOptionParams(null);
        startPay(activity, payParams);
    }

    /**
     * The game's pay of a value (JniBridge payWithValue): the price pay way, over
     * startPay(Activity, LLHPayParams), with the order id as the pay context and the custom info
     * as the notify area.
     */
    @Override
    public void startPay(Activity activity, int value, String cpOrderId, String productDesc, String customInfo) {
        // productDesc fills both the second and third constructor arguments. For example, value
        // 600, order "o1" and desc "gems" give LLHPricePayParams(600, "gems", "gems", "o1", info),
        // which startPay then refuses.
        startPricePay(activity, new LLHPricePayParams(value, productDesc, productDesc, cpOrderId, customInfo));
    }

    /**
     * As above, in a currency (JniBridge payWithCurrency).
     */
    @Override
    public void startPay(Activity activity, int value, String cpOrderId, String productDesc, String currencyCode,
                         String customInfo) {
        LLHPricePayParams params = new LLHPricePayParams(value, productDesc, productDesc, cpOrderId, customInfo);
        // A null currency code leaves whatever currency the params hold by default.
        if (currencyCode != null) {
            params.setCurrency(currencyCode);
        }
        startPricePay(activity, params);
    }

    /**
     * This build pays store products only (getActivePayWay is Iap): when startPay refuses the
     * params, the game is told that the pay of the value failed, as a pay result.
     */
    private void startPricePay(Activity activity, LLHPricePayParams params) {
        if (!startPay(activity, params)) {
            // The failure notice carries the pay value, an empty string, PayType.TYPE_NONE and the
            // unsupported-feature error code.
            mObservable.notifyCmd(BroadcastConstants.TYPE_PAY, false, params.getPayValue(), "", PayType.TYPE_NONE,
                    CommonErrorConstants.ERR_GOOGLE_PAY_PAY_TYPE_FEATURE_NOT_SUPPORTED);
        }
    }

    @Override
    public boolean startPay(final Activity activity, LLHPayParams baseParams) {
        LLog.d(TAG, "startPay: payParams = " + baseParams);
        // Only product params (INAPP or SUBS) are paid. Any other params return false and start
        // nothing.
        if (baseParams instanceof LLHProductPayParams) {
            // Every product call is reported, including calls the throttle then drops.
            PaymentReporter.reportPaymentCall(baseParams);
            final long timeNow = SystemClock.elapsedRealtime();
            // Trace: a call at 5000 ms pays. A call at 5600 is dropped (600 ms) and moves
            // mLastClick to 5600. A call at 6500 is dropped too (900 ms). A call at 7600 pays
            // (1100 ms). So steady tapping less than a second apart keeps being dropped.
            if ((timeNow - mLastClick) > mClickInterval) {
                IapPaymentProxy.getInstance().doPay(activity, baseParams);
            }
            mLastClick = timeNow;

            // True means the params were accepted, not that doPay ran.
            return true;
        } else {
            LLog.w(TAG, "startPay: payParams is not LLHProductPayParams");
            return false;
        }
    }

    @Override
    public void getCashierConfig(ResultCallback<LLHStoreKitCashierConfig, Unit> callback) {
        // The service is looked up on each call. When it is absent, only a debug log is written
        // and the callback is never called.
        CashierService service = ServiceManager.getInstance().get(CashierService.class);
        if (service != null) {
            service.getCashierConfig(callback);
        } else {
            LLog.d(TAG, "getCashierConfig cashierService is null");
        }
    }

    @Override
    public void getCashierProductInfo(List<String> list, ResultCallback<List<CashierProductInfo>, Unit> callback) {
        CashierService service = ServiceManager.getInstance().get(CashierService.class);
        if (service != null) {
            service.getCashierProductInfo(list, callback);
        } else {
            LLog.d(TAG, "getCashierProductInfo cashierService is null");
            // Unlike getCashierConfig, a missing service completes the callback with
            // ERR_UNSUPPORTED, an empty message and null data, unless the callback itself is null.
            if (null != callback) {
                callback.onComplete(new CallResult.Error<Unit>(ErrorConstants.ERR_UNSUPPORTED, "", null));
            }
        }
    }
}
