/*
 * Acts as the game-facing singleton facade of the SDK, forwarding each public call to a config
 * singleton, runtime, manager or service lookup. The intended order is init(Application) in the
 * main process, then reportOnCreate from the game activity, then initSDKConfig, and after the user
 * accepts the agreement, initAfterAgreementAgreed. init runs a blocking lifecycle transaction that
 * moves from Initializing to Initialized while modules, receivers, the crash handler and the
 * locale are set up. unInit runs the reverse transaction from Finalizing to None. Activity report
 * calls send each event either to the ad bridge service or to the DAP report service, depending on
 * a config flag, and then notify observers. The lifecycle, the SDK context, the shared observable,
 * the receivers and the stored init callback are the state that these methods share.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.adapi.AdParkBridgeService;
import com.galnotra.sdk.base.channel.ChannelBehaviorScene;
import com.galnotra.sdk.base.channel.ChannelServiceFactory;
import com.galnotra.sdk.base.channel.ChannelType;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.forum.ForumServiceFactory;
import com.galnotra.sdk.base.manager.HeimdallrCaptchaManager;
import com.galnotra.sdk.base.manager.TencentCaptchaManager;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.ExportApplicationInfo;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.model.VipInfo;
import com.galnotra.sdk.base.observer.BaseObservable;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.psp.CustomServiceFactory;
import com.galnotra.sdk.base.receiver.OutSideBroadCaseReceiver;
import com.galnotra.sdk.base.receiver.SDKBroadCastReceiver;
import com.galnotra.sdk.base.report.DAPReportService;
import com.galnotra.sdk.base.report.GameTrackService;
import com.galnotra.sdk.base.scanlogin.ScanLoginManager;
import com.galnotra.sdk.base.spi.ModuleBootstrap;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.strategy.InitManager;
import com.galnotra.sdk.base.web.BrowserStarter;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.bloc.AgreementBLoC;
import com.galnotra.sdk.bloc.AgreementStatusRollBLoC;
import com.galnotra.sdk.bloc.ParkWayConfigBLoC;
import com.galnotra.sdk.bloc.UIAgreementBLoC;
import com.galnotra.sdk.bloc.UILessAgreementBLoC;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.BroadcastConstants;
import com.galnotra.sdk.common.constant.CommonErrorConstants;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ParkwayEnvType;
import com.galnotra.sdk.common.constant.PublisherType;
import com.galnotra.sdk.common.offline.log.ClientLogCollectInterceptor;
import com.galnotra.sdk.common.offline.log.XLogFactory;
import com.galnotra.sdk.common.util.AppBaseUtils;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.QRCodeHelper;
import com.galnotra.sdk.common.widget.ToastExtKt;
import com.galnotra.sdk.compliance.abuse.AbuseManagerCenter;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.gamekit.devicescore.DeviceScoreManager;
import com.galnotra.sdk.gamekit.gamedata.GameUserInfoManager;
import com.galnotra.sdk.gamekit.lab.LABManager;
import com.galnotra.sdk.gamekit.mobilescore.MobileScoreManager;
import com.galnotra.sdk.interceptor.AgreementInterceptor;
import com.galnotra.sdk.lifecycle.SDKLifecycle;
import com.galnotra.sdk.lifecycle.SDKUIState;
import com.galnotra.sdk.parkway.ParkwayIPAManager;
import com.galnotra.sdk.payment.PaymentConfig;
import com.galnotra.sdk.payment.iap.IapPayService;
import com.galnotra.sdk.payment.iap.IapProductDetail;
import com.galnotra.sdk.payment.iap.IapProductType;
import com.galnotra.sdk.payment.iap.IapServiceFactory;
import com.galnotra.sdk.provider.LilithShareProvider;
import com.galnotra.sdk.base.vip.LilithVip;
import com.galnotra.sdk.webkit.loader.BridgeBootstrap;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

/**
 * Built only through getInstance, which keeps one instance per process. Subclasses may replace the
 * instance type, but the lifecycle entry points init, initSDKConfig, initAfterAgreementAgreed and
 * unInit are final so that their step order cannot be overridden.
 */
public class LilithSDK extends AbstractLilithSDK {
    private static final String TAG = "LilithSDK";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object. Once set, it holds either the reflectively created subclass or a plain
     * LilithSDK and is never reset.
     */
    private static volatile LilithSDK sInstance;

    /**
     * Set in onSDKCreate and set back to null in onMainProcessDestroy, so a null value means there
     * is nothing to unregister.
     */
    private SDKBroadCastReceiver mReceiver;
    private OutSideBroadCaseReceiver mOutSideReceiver;
    /**
     * The process default handler that was in place before onSDKCreate replaced it.
     * mExceptionHandler chains to it so that crashes still reach it after they are logged.
     */
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

    /**
     * Refreshed on every reportResume. It can be null before the first resume, and its referent
     * can be cleared by the garbage collector under memory pressure, so callers of
     * getActivityReference must check both.
     */
    private SoftReference<Activity> mActivityReference;
    /**
     * When true, startVerifyService does not open the captcha UI and sends observers a fixed
     * result array instead. The value is changed only through setCaptchaState.
     */
    private boolean captchaState = false;

    // SDK观察者
    protected final BaseObservable<BaseObserver> mObservable = Observables.getPublic();

    /**
     * Installed as the default handler by onSDKCreate. It logs the throwable as a remote error and
     * then passes it to the previous handler. When no previous handler was captured, the exception
     * is only logged.
     */
    private final Thread.UncaughtExceptionHandler mExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            LLog.re(TAG, "", e);
            if (mDefaultUncaughtExceptionHandler != null) {
                mDefaultUncaughtExceptionHandler.uncaughtException(t, e);
            }
        }
    };

    /**
     * Protected so that outside code goes through getInstance, while the reflective path in
     * getInstance can still build a subclass.
     */
    protected LilithSDK() {
    }

    // 园区初始化回调
    private ParkInitCallback parkInitCallback;

    /**
     * 设置园区初始化回调
     *
     * @deprecated 已废弃
     */
    @Deprecated
    public void setParkInitCallback(ParkInitCallback parkInitCallback) {
        LLog.d(TAG, "setParkInitCallback: ");
        // The caller's callback is stored wrapped, matching what initSDKConfig stores, so every
        // init result passes through the same wrapper.
        this.parkInitCallback = InitializeFunnel.wrapCallback(parkInitCallback);
    }

    /**
     * 获取园区初始化回调
     *
     * @deprecated 已废弃
     */
    @Deprecated
    public ParkInitCallback getParkInitCallback() {
        LLog.d(TAG, "getParkInitCallback: ");
        return parkInitCallback;
    }

    /**
     * 获取 {@link LilithSDK} 唯一实例。
     *
     * @return LilithSDK 唯一实例
     */
    public static LilithSDK getInstance() {
        // The class argument has no effect. Every overload ends up with the same single instance.
        return getInstance(LilithSDK.class);
    }

    /**
     * 获取 {@link LilithSDK} 唯一实例。
     * <p>
     * 优先创建 LilithSDKUILess 实例，失败时使用默认的 {@link LilithSDK}。
     *
     * @param tClass 未使用
     * @param <T>    {@link LilithSDK} 子类型
     * @return LilithSDK 唯一实例
     */
    @Deprecated
    public static <T extends LilithSDK> LilithSDK getInstance(Class<T> tClass) {
        // Double-checked locking: the first null test skips the lock once the instance exists, and
        // the second test inside the lock stops two racing threads from both creating an instance.
        if (sInstance == null) {
            synchronized (LilithSDK.class) {
                if (sInstance == null) {
                    try {
                        // Loads the subclass by name and calls its no-argument constructor, which
                        // may be non-public, hence setAccessible. Any exception, whether the class
                        // or constructor is missing or construction fails, falls back to a plain
                        // LilithSDK. The first successful caller therefore fixes the type for the
                        // whole process.
                        Constructor<?> constructor = Class.forName("com.galnotra.sdk.LilithSDKUILess")
                                .getDeclaredConstructor();
                        constructor.setAccessible(true);
                        sInstance = (LilithSDK) constructor.newInstance();
                    } catch (Exception e) {
                        Log.e(TAG, "create instance failed. Use default LilithSDK class", e);
                        sInstance = new LilithSDK();
                    }
                }
            }
        }
        return sInstance;
    }

    public final void init(Application application) {
        // Defaults to the UI build, which also means initAbuseManager runs during init.
        init(application,false);
    }

    public final void init(Application application, boolean isWithoutUI) {
        // A null application leaves everything uninitialised; later calls that need the SDK
        // context will find nothing set up.
        if (application == null) {
            Log.d(TAG, "application is null");
            return;
        }

        try {
            // 只在 main process 里实例化SDK
            final String currentProcessName = AppUtils.getRunningProcessName(application);
            final String packageName = application.getApplicationInfo().processName;

            if (currentProcessName != null && !currentProcessName.equals(packageName)) {
                Log.d(TAG, "init return, because park sdk init only in main process, current process: " + currentProcessName);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The log backend is initialised before the first LLog call in this method, so that the
        // init trace is recorded.
        XLogFactory.INSTANCE.getInstance().init(application);
        LLog.d(TAG, "init: isWithoutUI = " + isWithoutUI);

        // The without-UI flag is stored here, before anything else reads it. initSDKConfig later
        // uses it to choose the agreement BLoC, and isWithoutUIVersion reports it.
        SDKConfig.INSTANCE.init(application,isWithoutUI);

        onCreate(application);

        // The lifecycle is destroyed before the interceptors are added, which is the same call
        // unInit ends with. Interceptors from an earlier init therefore do not pile up alongside
        // the two added below.
        mSDKLifecycle.destroy();
        //添加协议拦截器
        mSDKLifecycle.addLifecycleInterceptor(new AgreementInterceptor());
        mSDKLifecycle.addLifecycleInterceptor(new ClientLogCollectInterceptor());

        // The whole setup runs inside one blocking transaction that opens with Initializing and
        // closes with Initialized. If any step throws, the lambda stops and the Initialized state
        // is never set.
        mSDKLifecycle.runTransactionBlocking(tx -> {
            tx.setCurrentState(SDKLifecycle.State.Initializing, isWithoutUI);
            // Modules and the web bridge are bootstrapped before SDKRuntime.onCreate, so that the
            // services they register are available when the runtime starts.
            ModuleBootstrap.INSTANCE.bootstrap(mSDKContext);
            BridgeBootstrap.INSTANCE.bootstrap(application);
            LilithVip.INSTANCE.init();
            SDKRuntime.getInstance().onCreate(mSDKContext);
            // Installs the crash handler and registers both broadcast receivers.
            // onMainProcessDestroy undoes the receiver part during unInit.
            onSDKCreate(application);

            // The abuse manager is created only for the UI build. In the without-UI build,
            // getMainManagerCenter returns whatever the runtime holds without this call.
            if (!isWithoutUI){
                SDKRuntime.getInstance().initAbuseManager();
            }

            // A compliance-locked locale takes priority and is applied through super.setLocale,
            // which skips this class's publication check, so it takes effect even in publication
            // mode. Otherwise, domestic (non-foreign) builds are pinned to simplified Chinese
            // through the overridden setLocale, which ignores it in publication mode. Foreign
            // builds without a locked locale keep their current locale.
            Locale complicanceLockedLocale = SDKRuntime.getInstance().getComplicanceLockedLocale();
            if (complicanceLockedLocale != null) {
                LLog.d(TAG, "complicance mode set locale: " + complicanceLockedLocale);
                super.setLocale(complicanceLockedLocale);
                SDKRuntime.getInstance().setLocale(complicanceLockedLocale);
            } else if (!SDKConfig.INSTANCE.isForeign()) {  // 国内包固定中文
                setLocale(Locale.SIMPLIFIED_CHINESE);
            }

            tx.setCurrentState(SDKLifecycle.State.Initialized, isWithoutUI);
            // The transaction lambda must return a value. Nothing reads it here.
            return null;
        });
    }

    public final void initSDKConfig(Activity activity, LLHConfiguration lilithConfiguration, ParkInitCallback parkInitCallback) {
        // Fails through the callback exactly as passed in, because the wrapped copy is stored only
        // after validation. A failure here leaves any earlier stored callback in place.
        if (lilithConfiguration == null) {
            LLog.e(TAG, "initSDKConfig, configuration is null");
            parkInitCallback.initFail(String.valueOf(CommonErrorConstants.ERR_LLH_CONFIGURATION_NULL));
            return;
        }
        LLog.d(TAG, "initSDKConfig interface params: configuration = " + lilithConfiguration);

        // Region override via parkway_env_ids
        InitManager.INSTANCE.applyParkConfigRegionOverride(lilithConfiguration);

        String envId = lilithConfiguration.getEnvId();
        // All three values are required. For example, an empty env id with a valid publisher and
        // area fails with the invalid-params code, and nothing is stored.
        if (TextUtils.isEmpty(envId) || lilithConfiguration.getPublisherType() == null || lilithConfiguration.getAreaCodeType() == null) {
            LLog.e(TAG, "initSDKConfig fail: missing publisherType or areaCodeType from both LLHConfiguration and ParkConfig.json");
            parkInitCallback.initFail(String.valueOf(CommonErrorConstants.ERR_LLH_CONFIGURATION_PARAMS_INVALID));
            return;
        }

        // 校验 envId 是否在 parkway_env_ids 有效列表中
        List<String> availableEnvIds = InitManager.INSTANCE.parseConfiguredEnvIds();
        if (availableEnvIds != null) {
            if (availableEnvIds.isEmpty()) {
                LLog.e(TAG, "initSDKConfig fail: parkway_env_ids configured but empty");
                parkInitCallback.initFail(String.valueOf(CommonErrorConstants.ERR_LLH_CONFIGURATION_ENV_IDS_EMPTY));
                return;
            }
            if (!availableEnvIds.contains(lilithConfiguration.getEnvId())) {
                LLog.e(TAG, "initSDKConfig fail: envId=" + lilithConfiguration.getEnvId() + " not in parkway_env_ids=" + availableEnvIds);
                parkInitCallback.initFail(String.valueOf(CommonErrorConstants.ERR_LLH_CONFIGURATION_ENV_ID_INVALID));
                return;
            }
        }

        LLog.d(TAG, "initSDKConfig: configuration = " + lilithConfiguration);

        // Stored only after every check has passed. From here on, failures go through the wrapped
        // callback.
        this.parkInitCallback = InitializeFunnel.wrapCallback(parkInitCallback);

        // This fallback covers games that skip reportOnCreate: the activity passed here becomes
        // the game activity, which getActivity then returns.
        if (SDKUIState.Companion.getInstance().getGameActivity() == null) {
            LLog.e(TAG, "initSDKConfig: reportOnCreate not called before initSDKConfig");
            SDKUIState.Companion.getInstance().setGameActivity(activity);
        }

        try {
            // The configuration is applied before the locale and the BLoCs are created, because
            // they are built from the state it sets.
            SDKConfig.INSTANCE.initConfiguration(lilithConfiguration);
            // An explicit configuration locale goes through the overridden setLocale, so a null
            // value is skipped and publication mode still ignores it.
            if (lilithConfiguration.getLocale() != null){
                setLocale(lilithConfiguration.getLocale());
            }
            //创建parkway配置bloc
            ParkWayConfigBLoC parkWayConfigBLoC = new ParkWayConfigBLoC(mSDKLifecycle, lilithConfiguration);
            // The agreement flow is chosen by the flag stored during init: the UI-less BLoC
            // receives only the application, while the UI BLoC also receives the lifecycle.
            AgreementBLoC agreementBLoC = SDKConfig.INSTANCE.isWithoutUI() ? new UILessAgreementBLoC(mSDKContext.requireApplication()) : new UIAgreementBLoC(mSDKContext.requireApplication(), mSDKLifecycle);
            // Hands the actual park-way setup to InitManager on the lifecycle's coroutine scope.
            // The final lambda is a supplier, so InitManager reports through whichever callback is
            // stored when it finishes.
            InitManager.INSTANCE.initParkWayConfigInfo(
                    activity,
                    mSDKLifecycle.getLifecycleScope(),
                    lilithConfiguration.getEnvId(),
                    parkWayConfigBLoC, agreementBLoC, () -> this.parkInitCallback
            );
        } catch (Exception e) {
            LLog.e(TAG, "initSDKConfig, error ", e);
            // Any exception during setup is reported as failure code -1 through the wrapped
            // callback.
            this.parkInitCallback.initFail(String.valueOf(-1));
        }
    }

    /**
     * 协议已同意，恢复初始化流程。
     * <p>
     * 调用前提：用户已同意协议
     */
    public final void initAfterAgreementAgreed() {
        LLog.d(TAG, "initAfterAgreementAgreed");
        try {
            // A new roll BLoC is created on each call. The caller must make sure the agreement was
            // accepted, because no check is made here.
            AgreementStatusRollBLoC agreementStatusRollBLoC = new AgreementStatusRollBLoC(mSDKContext.requireApplication(), mSDKLifecycle);
            // The supplier returns null, so InitManager gets no callback for this path. Failures
            // that throw here are only logged.
            InitManager.INSTANCE.initAfterAgreementAgreed(
                    mSDKLifecycle.getLifecycleScope(),
                    agreementStatusRollBLoC,
                    ()->null
            );
        } catch (Exception e) {
            LLog.e(TAG, "initAfterAgreementAgreed, error ", e);
        }
    }

    /**
     * 反初始化，SDK调用完成后，销毁SDK
     */
    public final void unInit() {
        // This runs the init steps in reverse inside one blocking transaction: the state goes to
        // Finalizing, the superclass and the runtime are torn down, both receivers are
        // unregistered, and the state ends at None.
        mSDKLifecycle.runTransactionBlocking(tx -> {
            tx.setCurrentState(SDKLifecycle.State.Finalizing, null);
            onDestroy();
            SDKRuntime.getInstance().onDestroy();
            onMainProcessDestroy();
            tx.setCurrentState(SDKLifecycle.State.None, null);
            return null;
        });
        // The lifecycle is destroyed only after the blocking transaction has returned, because
        // that transaction runs on it.
        mSDKLifecycle.destroy();

        // 取消待执行的诊断
        ParkwayIPAManager.cancelPendingDiagnosis();
    }

    public ExportApplicationInfo getExportApplicationInfo() {
        LLog.d(TAG, "getExportApplicationInfo ");
        // Always returns the same shared object, not a copy.
        return ExportApplicationInfo.INSTANCE;
    }

    public ParkwayEnvType currentParkwayEnvironment() {
        return SDKConfig.INSTANCE.getCurrentParkwayEnv();
    }

    /**
     * 获取手机评分
     *
     * @deprecated 已废弃
     */
    @Deprecated
    public void getMobileScore() {
        LLog.reportTraceLog(TAG, "getMobileScore: ");
        try {
            // Any exception is printed and swallowed, so callers get no failure signal from this
            // method.
            MobileScoreManager.getInstance().getMobileScore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取手机评分
     *
     * @param delayedSeconds 延时时间
     *
     * @deprecated 已废弃
     */
    @Deprecated
    public void getMobileScoreByDefineCachedTime(int delayedSeconds) {
        LLog.reportTraceLog(TAG, "getMobileScoreByDefineCachedTime:  " + delayedSeconds);
        try {
            // The delay is set before the request so that this request uses it. The setting stays
            // on the manager for later calls.
            MobileScoreManager.getInstance().setDelayRequestTime(delayedSeconds);
            MobileScoreManager.getInstance().getMobileScore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听SDK回调事件
     *
     * @param observer The {@link SDKObserver} who's interested in SDK event callback.
     */
    public void addSDKObserver(SDKObserver observer) {
        LLog.d(TAG, "addSDKObserver: ");
        // The observer joins the shared observable that SDKBroadCastReceiver and
        // notifySDKObservers also feed.
        mObservable.addObserver(observer);
    }

    /**
     * 监听SDK回调事件
     *
     * @param observer The {@link SDKObserver} who's interested in SDK event callback.
     * @param handler  The handler on which the callback is delivered.
     */
    public void addSDKObserver(SDKObserver observer, Handler handler) {
        LLog.d(TAG, "addSDKObserver2: ");
        // Same as the single-argument form, but callbacks are delivered on the given handler.
        mObservable.addObserver(observer, handler);
    }

    /**
     * 反监听SDK回调事件
     *
     * @param observer The {@link SDKObserver} who's interested in SDK event callback.
     */
    public void removeSDKObserver(SDKObserver observer) {
        LLog.d(TAG, "removeSDKObserver: ");
        // Removes the observer from the same shared observable that the add methods use.
        mObservable.deleteObserver(observer);
    }

    /**
     * 主进程 SDK 初始化。
     * <p>
     * <b>该方法只可被 SDK 调用，请勿在应用层代码中调用该方法。</b>
     *
     * @param context Context
     */
    protected void onSDKCreate(Context context) {
        LLog.d(TAG, "onMainProcessCreate: ");
        // If the current default is already mExceptionHandler, for example on a second init, the
        // previously saved handler is kept. Saving mExceptionHandler as its own delegate would
        // make it call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != mExceptionHandler) {
            mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(mExceptionHandler);
        // The SDK receiver is given the shared observable so that the broadcasts it receives reach
        // the registered SDK observers.
        mReceiver = new SDKBroadCastReceiver(mObservable);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.BroadcastConstants.getRequiredAction(context));
        // Both receivers listen for actions built from the context. Both are kept in fields, and
        // onMainProcessDestroy unregisters both.
        AppBaseUtils.registerBroadcastReceiver(context, mReceiver, intentFilter);
        OutSideBroadCaseReceiver outSideBroadCaseReceiver = new OutSideBroadCaseReceiver();
        mOutSideReceiver = outSideBroadCaseReceiver;
        IntentFilter outSideIntentFilter = new IntentFilter();
        outSideIntentFilter.addAction(Constants.BroadcastConstants.getRequiredOutsideAction(context));
        AppBaseUtils.registerBroadcastReceiver(context,outSideBroadCaseReceiver,outSideIntentFilter);
        // Customer service setup happens last, after both receivers are registered.
        CustomServiceFactory.getInstance().onCreate(context);
    }

    /**
     * 主进程 SDK 反初始化
     */
    protected void onMainProcessDestroy() {
        LLog.d(TAG, "onMainProcessDestroy: ");
        // Without a context, nothing is unregistered and both fields stay set.
        final Context context = getContext();
        if (context != null) {
            if (mReceiver != null) {
                // Each field is cleared after it is unregistered, so a second call, such as
                // quitMainProcess followed by unInit, skips it. Android's unregisterReceiver
                // throws for a receiver that is not registered.
                context.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
            if (mOutSideReceiver != null) {
                context.unregisterReceiver(mOutSideReceiver);
                mOutSideReceiver = null;
            }
        }
    }

    /**
     * 退出游戏进程
     */
    public void quitGameAllProcess() {
        // Only the current process is ended here, through quitMainProcess.
        quitMainProcess();
    }

    /**
     * 退出SDK占用的进程和资源<br>
     * 不可持续使用LilithSDK及相关功能
     */
    public void quitMainProcess() {
        // Order matters: the receivers are unregistered, SDK activities are told to finish, and
        // the process exit is posted 300 ms later on the UI handler, so this call returns before
        // the process ends.
        onMainProcessDestroy();
        closeSDKUI();
        ThreadManager.getUIHandler().postDelayed(() -> System.exit(0), 300);
    }

    @Override
    public void setLocale(Locale locale) {
        // Publication mode rejects every locale, including null, before the null check runs. Only
        // a non-null locale outside publication mode reaches both the superclass and the runtime.
        if (SDKConfig.INSTANCE.isPublication()) {
            LLog.w(TAG, "setLocale ignored due to publication compliance." + locale);
            return;
        }

        if (locale == null) {
            LLog.w(TAG, "setLocale ignored due to locale is null.");
            return;
        }

        LLog.reportTraceLog(TAG, "setLocale: " + locale.getLanguage() + "--" + locale.getCountry());
        super.setLocale(locale);
        SDKRuntime.getInstance().setLocale(locale);
    }

    /**
     * 外部设置屏幕竖屏或者横屏<br>
     *
     * @param orientation Vertical:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT (1)
     *                    Horizontal:ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0)
     */
    public void setOrientation(int orientation) {
        LLog.reportTraceLog(TAG, "setOrientation: " + orientation);
        // Stored on BaseActivity's static state, so it applies to SDK activities opened after this
        // call.
        BaseActivity.setOrientation(orientation);
    }

    /**
     * 确认是否启用客服sdkDebug模式
     *
     * @param debug true 开启调试模式 || false 不开启调试模式
     */
    public void setCustomerServiceDebug(boolean debug) {
        LLog.d(TAG, "setCustomerServiceDebug, " + debug);
        CustomServiceFactory.getInstance().setCustomerServiceDebug(debug);
    }

    /**
     * 设置客服
     *
     * @param appKey     the appKey
     * @param url        the url
     * @param listener   客服接口回调
     */
    public void setUpCustomerService(String appKey, String url,
                                     CustomerServiceInterface.CustomerServiceListener listener) {
        LLog.d(TAG, "setCustomerServiceDebug, " + appKey);
        // Only forwards to the customer service factory. No check is made on the key, the url or
        // the listener.
        CustomServiceFactory.getInstance()
                .setUpCustomerService(appKey, url, listener);
    }

    /**
     * 展示客服界面
     *
     * @param gameServerId 游戏Server Id
     */
    public void showCustomerServicePage(String gameServerId) {
        LLog.d(TAG, "showCustomerServicePage, " + gameServerId);
        CustomServiceFactory.getInstance().showCustomerServicePage(gameServerId);
    }

    /**
     * 用户数据查询<br>
     *
     * @return 当前登录返回的用户数据
     */
    @Override
    public User queryCurrentUser() {
        LLog.d(TAG, "queryCurrentUser: ");
        // May return null when no user is logged in. The methods below treat null as logged out.
        return UserManager.getInstance().getCurrentUser();
    }

    /**
     * 获取平台统一用户Id<br>
     *
     * @return 返回用户Id 用户未登录下为空
     */
    public String queryLilithId() {
        // Starts as an empty string, so callers get "" rather than null when no user is logged in.
        String lilithId = "";
        User user = queryCurrentUser();
        if (user != null) {
            lilithId = user.userInfo.getLilithId();
        }
        LLog.d(TAG, "queryLilithId: " + lilithId);
        return lilithId;
    }

    /**
     * 获取平台统一用户Token<br>
     *
     * @return 返回用户Token 用户未登录下为空
     */
    public String queryLilithToken() {
        String lilithToken = "";
        User user = queryCurrentUser();
        if (user != null) {
            lilithToken = user.userInfo.getLilithToken();
        }
        // Only whether the token is empty is logged, never the token itself: an empty token logs
        // "empty" and any other value logs "***".
        LLog.d(TAG, "queryLilithToken: " + (TextUtils.isEmpty(lilithToken) ? "empty" : "***"));
        return lilithToken;
    }

    @Override
    public UserInfo queryCurrentUserInfo() {
        LLog.d(TAG, "queryCurrentUserInfo: ");
        return UserManager.getInstance().queryCurrentUserInfo();
    }

    /**
     * 获取用户渠道唯一id
     *
     * @return 用户唯一id
     */
    public String getOpenId() {
        // Builds appId-appUid. For example, appId 1001 with app uid 42 gives "1001-42". It returns
        // "" when the app id is empty or no user is logged in.
        String appId = SDKConfig.INSTANCE.getConfigParams().getAppId();
        User currentUser = queryCurrentUser();
        if (TextUtils.isEmpty(appId) || currentUser == null) {
            return "";
        }
        return appId + "-" + currentUser.getAppUid();
    }

    /**
     * 是否支持自动登录
     */
    @Override
    public boolean isAutoLoginSupported() {
        // Stays false when UserManager throws, so an error looks the same as "not supported".
        boolean isAutoLogin = false;
        try {
            isAutoLogin = UserManager.getInstance().isAutoLoginSupported();
            LLog.reportTraceLog(TAG, "isAutoLoginSupported" + isAutoLogin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAutoLogin;
    }

    /**
     * 返回标识当前账号是否为当前登录周期内注册<br>
     *
     * @return 用户是否为当前登录周期内新建账号
     */
    @Override
    public boolean isCurrentUserNewReg() {
        // Stays false when UserManager throws, so an error looks the same as "not a new
        // registration".
        boolean isNewUser = false;
        try {
            isNewUser = UserManager.getInstance().isCurrentUserNewReg();
            LLog.reportTraceLog(TAG, "isCurrentUserNewReg:" + isNewUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNewUser;
    }

    /**
     * 设置是否审核状态
     */
    @Override
    public void setAudit(boolean audit) {
        LLog.reportTraceLog(TAG, "setAudit:" + audit);
        SDKConfig.INSTANCE.setAudit(audit);
    }

    /**
     * 注销当前用户登录态<br>
     *
     * @return 渠道拦截或出错时返回 false
     */
    @Override
    public boolean logout() {
        LLog.reportTraceLog(TAG, "clearAutoLogin");
        try {
            // A channel rule can block logout. It returns false without touching the login state,
            // the same value that is returned when an exception occurs.
            final boolean isLogoutBlocked = ChannelServiceFactory
                    .getInstance()
                    .isBlockInterface(ChannelBehaviorScene.LogoutInterface);
            if (isLogoutBlocked) {
                LLog.d(TAG, "channel filter logout interface");
                return false;
            }
            // true is returned only after UserManager.logout has returned without throwing.
            UserManager.getInstance().logout();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 角色信息填写<br>
     *
     * @param activity 当前屏幕中唯一上下文
     * @param roleInfo 角色信息，具体 RoleInfo 填写项参见相关 Model
     */
    @Override
    public void reportRoleInfo(Activity activity, int event, RoleInfo roleInfo) {
        LLog.reportTraceLog(TAG, "reportRoleInfo: " + roleInfo);
        // A null role is ignored entirely. Otherwise, customer service, the forum, the user
        // manager and the channel receive the role first, and the internal command goes out only
        // after all of them hold it.
        if (roleInfo != null) {
            CustomServiceFactory.getInstance().setUseRoleInfo(roleInfo);
            ForumServiceFactory.getInstance().login(roleInfo);
            UserManager.getInstance().setRoleInfo(roleInfo);
            ChannelServiceFactory.getInstance().reportGameRole(activity, roleInfo);
            Observables.getInternal().notifyCmd(611);
        }
    }

    /**
     * 立即上报游戏自定义的JSON事件数据
     *
     * @param eventName 事件名称
     * @param json      事件内容JSON
     * @return 如果任务提交成功则返回 true，否则返回 false
     */
    @Override
    public boolean reportJsonToLilithImmediate(String eventName, String json) {
        LLog.d(TAG, "reportJsonToLilithImmediate: eventName = " + eventName);
        try {
            // Returns true once the task is queued, not once it is delivered. The service lookup
            // happens on the executor thread, and a missing service is only logged there. false
            // comes only from execute itself throwing.
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {
                GameTrackService gameTrackService = ServiceManager.getInstance().get(GameTrackService.class);
                if (gameTrackService != null) {
                    gameTrackService.report(eventName, json);
                } else {
                    LLog.w(TAG, "reportJsonToLilithImmediate: GameTrackService is null");
                }
            });
            return true;
        } catch (Exception e) {
            LLog.w(TAG, "reportJsonToLilithImmediate: error", e);
            return false;
        }
    }

    /**
     * A remote-error log line of a module outside the SDK core (the downloader's Logger looks this
     * up by reflection), with its params when given.
     */
    public void log(String tag, String msg, Map<String, String> params) {
        // With params, the map's string form is added after a space. For example, msg "fail" with
        // {k=v} logs "fail {k=v}".
        LLog.re(tag, params == null ? msg : msg + " " + params);
    }

    /**
     * 上报游戏 debug 事件
     *
     * @param tag   标签
     * @param logs  日志详细信息
     * @param level 日志等级
     * @return 如果任务提交成功则返回 true，否则返回 false
     */
    @Override
    public boolean reportGameDebugEvent(String tag, String logs, int level) {
        LLog.d(TAG, "reportGameDebugEvent: tag = " + tag);
        try {
            // Works the same way as reportJsonToLilithImmediate: true means the task was queued,
            // and the debug log is sent later on the executor thread.
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {
                GameTrackService gameTrackService = ServiceManager.getInstance().get(GameTrackService.class);
                if (gameTrackService != null) {
                    gameTrackService.sendGameDebugLog(tag, logs, level);
                } else {
                    LLog.w(TAG, "reportGameDebugEvent: GameTrackService is null");
                }
            });
            return true;
        } catch (Exception e) {
            LLog.w(TAG, "reportGameDebugEvent: error", e);
            return false;
        }
    }

    /**
     * 立即上报游戏自定义事件数据，当前不做处理
     *
     * @param eventName  事件名称
     * @param couplePair 事件参数对组
     * @return 始终返回 false
     */
    @Override
    public boolean reportToLilithImmediate(String eventName, String... couplePair) {
        LLog.d(TAG, "reportToLilithImmediate: eventName = " + eventName);
        // Reports nothing and always returns false, whatever the arguments.
        return false;
    }

    /**
     * 事件监听Activity onResume上报<br>
     *
     * @param activity Resume后的 {@link Activity}
     */
    @Override
    public void reportResume(Activity activity) {
        super.reportResume(activity);
        try {
            // The reference is replaced on every resume, so getActivityReference tracks the most
            // recently resumed activity.
            mActivityReference = new SoftReference<>(activity);
            // The config flag is read on each call, so the ad bridge and the DAP report service
            // never both receive the same event.
            if (SDKConfig.INSTANCE.isUseAdKit()) {
                AdParkBridgeService adParkBridgeService = ServiceManager.getInstance().get(AdParkBridgeService.class);
                if (adParkBridgeService != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("activity", activity);
                    adParkBridgeService.dispatch("activity_resume", params);
                }
            } else {
                DAPReportService dapReportService = ServiceManager.getInstance().get(DAPReportService.class);
                if (dapReportService != null) {
                    dapReportService.onGameActivityResume(activity);
                }
            }
            // Observers receive command 101 with sub-value 2 later, on the main thread, after this
            // method has returned.
            new Handler(Looper.getMainLooper()).post(() -> {
                SDKRuntime.getInstance().notifyObservers(
                        101,
                        2
                );
            });
        } catch (Exception e) {
            LLog.w(TAG, "reportResume: error", e);
        }
    }

    /**
     * 事件监听Activity onPause上报
     *
     * @param activity Pause后的 {@link Activity}
     */
    @Override
    public void reportPause(Activity activity) {
        super.reportPause(activity);
        try {
            // Uses the same branch as reportResume: the ad bridge receives activity_pause when the
            // ad kit is used, and otherwise the DAP report service does.
            if (SDKConfig.INSTANCE.isUseAdKit()) {
                AdParkBridgeService adParkBridgeService = ServiceManager.getInstance().get(AdParkBridgeService.class);
                if (adParkBridgeService != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("activity", activity);
                    adParkBridgeService.dispatch("activity_pause", params);
                }
            } else {
                DAPReportService dapReportService = ServiceManager.getInstance().get(DAPReportService.class);
                if (dapReportService != null) {
                    dapReportService.onGameActivityPause(activity);
                }
            }
            // Posted to the main thread like the resume notice, with sub-value 3.
            new Handler(Looper.getMainLooper()).post(() -> {
                SDKRuntime.getInstance().notifyObservers(
                        101,
                        3
                );
            });
        } catch (Exception e) {
            LLog.w(TAG, "reportPause: error", e);
        }
    }

    /**
     * 事件监听 Activity onCreate 上报<br>
     *
     * @param activity Create后的 {@link Activity}
     */
    @Override
    public void reportOnCreate(Activity activity) {
        LLog.d(TAG, "reportOnCreate: ");
        reportOnCreate(activity, true);
    }

    /**
     * 事件监听 Activity onCreate 上报<br>
     *
     * @param activity Create后的 {@link Activity}
     */
    @Override
    public void reportOnCreate(Activity activity, boolean unused) {
        LLog.d(TAG, "reportOnCreate");
        super.reportOnCreate(activity);
        // The game activity is stored before any reporting. initSDKConfig checks it, and
        // getActivity returns it.
        SDKUIState.Companion.getInstance().setGameActivity(activity);

        try {
            // Firstly set Deeplink Intent to activity from game
            IapServiceFactory.getInstance().proceedDeeplink(activity.getIntent());
            // Unlike resume and pause, the create report and the observer notice (101, sub-value
            // 0, with the activity) run on the short-task executor, not on the main thread.
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {
                if (SDKConfig.INSTANCE.isUseAdKit()) {
                    AdParkBridgeService adParkBridgeService = ServiceManager.getInstance().get(AdParkBridgeService.class);
                    if (adParkBridgeService != null) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("activity", activity);
                        adParkBridgeService.dispatch("activity_create", params);
                    }
                } else {
                    DAPReportService dapReportService = ServiceManager.getInstance().get(DAPReportService.class);
                    if (dapReportService != null) {
                        dapReportService.onGameActivityCreate(activity);
                    }
                }
                SDKRuntime.getInstance().notifyObservers(
                        101,
                        0,
                        activity
                );
            });
        } catch (Exception e) {
            LLog.w(TAG, "reportOnCreate: error", e);
        }
    }

    /**
     * 事件监听 Activity onNewIntent 上报<br>
     *
     * @param activity    当前注册 {@link Activity}
     * @param intentParam 当前 {@link Intent}
     */
    @Override
    public void reportOnNewIntent(Activity activity, Intent intentParam) {
        LLog.d(TAG, "reportOnNewIntent: ");
        super.reportOnNewIntent(activity, intentParam);
        try {
            // The new intent is reported along with the activity under activity_new_intent, or
            // passed to the DAP service.
            if (SDKConfig.INSTANCE.isUseAdKit()) {
                AdParkBridgeService adParkBridgeService = ServiceManager.getInstance().get(AdParkBridgeService.class);
                if (adParkBridgeService != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("activity", activity);
                    params.put("intent", intentParam);
                    adParkBridgeService.dispatch("activity_new_intent", params);
                }
            } else {
                DAPReportService dapReportService = ServiceManager.getInstance().get(DAPReportService.class);
                if (dapReportService != null) {
                    dapReportService.onGameActivityNewIntent(activity, intentParam);
                }
            }
            // The deeplink from the new intent is processed after reporting, the reverse of
            // reportOnCreate, where the deeplink comes first.
            IapServiceFactory.getInstance().proceedDeeplink(intentParam);
        } catch (Exception e) {
            LLog.w(TAG, "reportOnNewIntent: error", e);
        }
    }

    /**
     * 获取当前园区环境域id
     */
    public String getParkEnvId() {
        return SDKConfig.INSTANCE.getEnvId();
    }

    /**
     * 第三方登录回调<br>
     *
     * <pre>
     * 示例:
     *  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     *      LilithSDK.getInstance().onActivityResult(this,requestCode,resultCode,data);
     *  }
     * </pre>
     *
     * @param activity    当前注册 {@link Activity}
     * @param requestCode {@link BaseActivity#onActivityResult(int, int,Intent)}
     * @param resultCode  {@link BaseActivity#onActivityResult(int, int, Intent)}
     * @param data        {@link BaseActivity#onActivityResult(int, int, Intent)}
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LLog.d(TAG, "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Observers receive command 100 with the activity's class name, the activity, sub-value 7,
        // and an array holding requestCode, resultCode and data in that order.
        SDKRuntime.getInstance().notifyObservers(
                100,
                activity.getClass().getName(),
                activity,
                7,
                new Object[]{requestCode, resultCode, data}
        );
    }

    /**
     * 事件监听 Activity onStart 上报
     *
     * @param activity Start后的 {@link Activity}
     */
    @Override
    public void reportStart(Activity activity) {
        super.reportStart(activity);
        try {
            // This notice (101, sub-value 1) is sent synchronously on the caller's thread, and any
            // exception is swallowed.
            SDKRuntime.getInstance().notifyObservers(
                    101,
                    1
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取当前用户游戏的Activity<br>
     */
    public Activity getActivity() {
        return SDKUIState.Companion.getInstance().getGameActivity();
    }

    /**
     * 事件监听 Activity onStop 上报
     *
     * @param activity Stop后的 {@link Activity}
     */
    @Override
    public void reportStop(Activity activity) {
        super.reportStop(activity);
        final Bundle bundle = new Bundle();
        if (activity != null) {
            bundle.putParcelable("intent", activity.getIntent());
        }
        try {
            // Sub-value 4 is sent synchronously, like reportStart, and is followed by a trace
            // debug line.
            SDKRuntime.getInstance().notifyObservers(
                    101,
                    4
            );
            LLog.reportTraceDebugLog("reportStop", "..onStop..");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按键抬起事件上报
     */
    @Override
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        // Adds nothing to the superclass handling.
        super.reportKeyUpEvent(activity, keyCode, event);
    }

    /**
     * 获取IAP当前未完成的SKU<br>
     *
     * @return 空列表
     * @deprecated 已废弃
     */
    @Deprecated
    public List<String> getUnHandledTransactions() {
        LLog.d(TAG, "getUnHandledTransactions: ");
        // Returns a new empty list on every call and never queries the payment service.
        return new ArrayList<>();
    }

    /**
     * IAP刷新订单
     */
    public void refreshUnHandledPurchase() {
        LLog.reportTraceLog(TAG, "refreshUnHandledPurchase");
        try {
            // Starts the sync and returns right away. Its results reach the game outside this
            // method.
            IapServiceFactory.getInstance().syncPurchasesAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CustomerServiceProxy getCustomerServiceProxy() {
        LLog.d(TAG, "getCustomerServiceProxy: ");
        return CustomServiceFactory.getInstance();
    }

    /**
     * 关闭所有SDK的UI界面
     */
    public void closeSDKUI() {
        LLog.d(TAG, "closeSDKUI: ");
        try {
            // Any exception from closing the activities is printed and swallowed, so
            // quitMainProcess still goes on to schedule the exit.
            SDKUIState.Companion.getInstance().finishAllSdkActivities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转应用内浏览器<br>
     *
     * @param activity    当前 {@link Activity}
     * @param entryUrl    跳转地址
     * @param browserName 标题
     */
    public void startBrowserActivity(Activity activity, String entryUrl, String browserName) {
        LLog.reportTraceLog(TAG, "startBrowserActivity: url = " + entryUrl + ", title = " + browserName);
        // The browser type -1 is the value passed when the caller does not choose one.
        startBrowserActivity(activity, entryUrl, browserName, -1);
    }

    /**
     * 打开 WebView
     *
     * @param activity
     * @param webViewParams 具体见WebViewParams 参数含URL等信息
     */
    public void showWebview(Activity activity, WebViewParams webViewParams){
        LLog.d(TAG, "showWebview params = " + webViewParams);
        // A null activity or null params returns silently, without opening anything.
        if (activity == null || webViewParams == null) {
            return ;
        }
        BrowserStarter.startWebView(activity, webViewParams);
    }

    /**
     * 打开全屏浏览器<br>
     *
     * @param activity    activity
     * @param entryUrl    url地址
     * @param orientation 方向 ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0)
     *                    or ActivityInfo.SCREEN_ORIENTATION_PORTRAIT (1)
     */
    public void startFullScreenBrowserActivity(Activity activity, String entryUrl, int orientation) {
        // Defaults to a visible header and an empty title, and the next overload turns zoom and
        // cache off.
        startFullScreenBrowserActivity(activity, entryUrl, orientation, false, "");
    }

    /**
     * 打开全屏浏览器<br>
     *
     * @param activity     activity
     * @param entryUrl     url地址
     * @param orientation  方向 ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0)
     *                     or ActivityInfo.SCREEN_ORIENTATION_PORTRAIT (1)
     * @param isHideHeader 是否隐藏顶部header
     * @param browserName  标题
     */
    public void startFullScreenBrowserActivity(Activity activity, String entryUrl, int orientation,
                                               boolean isHideHeader, String browserName) {
        startFullScreenBrowserActivity(activity, entryUrl, orientation, isHideHeader, false,
                false, browserName);
    }

    /**
     * 打开全屏浏览器 <br>
     * @param activity     activity
     * @param entryUrl     url地址
     * @param orientation  方向
     * @param isHideHeader 是否隐藏顶部header
     * @param enableZoom   是否允许页面放大
     * @param enableCache  是否启用cache
     * @param browserName  标题
     */
    public void startFullScreenBrowserActivity(Activity activity, String entryUrl, int orientation,
                                               boolean isHideHeader, boolean enableZoom,
                                               boolean enableCache, String browserName){
        LLog.d(TAG, "startFullScreenBrowserActivity: url = " + entryUrl
                + ", orientation = " + orientation + ", isHideHeader = " + isHideHeader
                + ", title = " + browserName);
        BrowserStarter.startFullScreenBrowserActivity(activity, entryUrl,
                browserName, orientation, isHideHeader, enableZoom, enableCache);
    }

    /**
     * 跳转应用内浏览器<br>
     *
     * @param activity    当前 {@link Activity}
     * @param entryUrl    跳转地址
     * @param browserName 指定展示的浏览器标题
     * @param browserType 指定展示的浏览器类型
     */
    public void startBrowserActivity(Activity activity, String entryUrl, String browserName, int browserType) {
        BrowserStarter.startBrowserActivity(activity, entryUrl, browserName, browserType);
    }

    /**
     * 获取拉起游戏的链接<br>
     *
     * @return 拉起游戏的链接，没有时返回 null
     */
    public String getLaunchUrl() {
        LLog.d(TAG, "getLaunchUrl: ");
        String url = null;
        Uri uri = null;
        // The source of the launch link follows the same ad kit flag as the activity reports. The
        // result is null when the chosen service is not registered or holds no URI.
        if (SDKConfig.INSTANCE.isUseAdKit()) {
            AdParkBridgeService adParkBridgeService = ServiceManager.getInstance().get(AdParkBridgeService.class);
            if (adParkBridgeService != null) {
                uri = adParkBridgeService.getLaunchUri();
            }
        } else {
            DAPReportService dapReportService = ServiceManager.getInstance().get(DAPReportService.class);
            if (dapReportService != null) {
                uri = dapReportService.getReportContext().getLaunchUri();
            }
        }
        if (uri != null) {
            url = uri.toString();
        }
        return url;
    }

    /**
     * <b>内部接口，请勿使用</b>
     *
     * @return 当前使用的appId
     */
    @Override
    public String getAppId() {
        LLog.d(TAG, "getAppId: ");
        // Read from the runtime's config params, while getOpenId reads the app id from SDKConfig's
        // config params.
        return SDKRuntime.getInstance().getConfigParmsInfo().getAppId();
    }

    /**
     * <b>内部接口，请勿使用</b>
     *
     * @return 当前使用的gameId
     */
    @Override
    public String getGameId() {
        LLog.d(TAG, "getGameId: ");
        return SDKRuntime.getInstance().getConfigParmsInfo().getGameId();
    }

    /**
     * 设置是否打开VIP模式
     *
     * @param isOpen true 打开vip模式 false关闭
     */
    @Override
    public void openVipMode(boolean isOpen) {
        LLog.d(TAG, "openVipMode: open = " + isOpen);
        try {
            // Only the client-side VIP flag changes, and only when VIP info exists. A null VipInfo
            // or any exception leaves the state unchanged.
            final VipInfo vipInfo = UserManager.getInstance().getVipInfo();
            if (null != vipInfo) {
                vipInfo.setClientEnableVip(isOpen);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void notifySDKObservers(Object data) {
        LLog.d(TAG, "notifySDKObservers: ");
        // Sends the data object unchanged to every observer registered through addSDKObserver.
        this.mObservable.notifyObservers(data);
    }

    /**
     * <b>内部接口，请勿使用</b>
     * <p>
     * 用于消耗商品
     *
     * @param skuIds  商品sku列表
     * @param orderId 订单列表
     */
    public void consumeGoods(String[] skuIds, String[] orderId) {
        LLog.d(TAG, "consumeGoods: skus " + Arrays.toString(skuIds));
        // Both arrays must be non-null and non-empty, or the call does nothing. Their lengths are
        // not compared with each other, and both are passed as fixed-size list views.
        if (skuIds != null && skuIds.length > 0 && orderId != null && orderId.length > 0) {
            try {
                IapServiceFactory.getInstance().consumeGoods(
                        Arrays.asList(skuIds),
                        Arrays.asList(orderId)
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <b>内部接口，请勿使用</b>
     * <p>
     * SDK 生成二维码接口
     *
     * @param codeWidth  二维码宽度
     * @param codeHeight 二维码高度
     */
    @Override
    public void generateQRCode(int codeWidth, int codeHeight) {
        LLog.reportTraceLog(TAG, "generateQRCode: width = " + codeWidth + ", height = " + codeHeight);
        try {
            // Uses the application context, not an activity, together with the fixed flag true and
            // a null final argument.
            QRCodeHelper.generateQRCode(SDKRuntime.getInstance().getApplicationContext(), codeWidth, codeHeight, true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 已废弃，不做处理
     */
    @Deprecated
    public void appReviewerGooglePlay(Activity activity) {
        // Only writes a trace line. No review flow is started.
        LLog.reportTraceLog(TAG, "appReviewerGooglePlay:");
    }

    /**
     * 新版本验证码，弹起对应的界面<br>
     * @param activity
     * @param gameId
     * @param callback
     */
    @Override
    public void showCaptcha(Activity activity, String gameId, HeimdallrCaptchaManager.HeimCaptchaCallback callback) {
        // A null activity returns before logging, so no trace line is written.
        if (activity == null) {
            return ;
        }
        LLog.reportTraceLog(TAG, "showCaptcha heim");
        HeimdallrCaptchaManager.INSTANCE.captcha(activity, gameId, callback);
    }

    /**
     * <b>内部接口，请勿使用</b>
     * <p>
     * 腾讯验证码弹起对应的界面<br>
     *
     * @param activity      当前游戏UI
     * @param gameId        服务类型
     * @param appId         appId
     * @param callbackUrl   回调地址
     * @param souce         标识
     */
    @Override
    @Deprecated
    public void startVerifyService(Activity activity, String gameId, String appId, String callbackUrl,
                                   String souce) {
        LLog.d(TAG, "startVerifyService: serviceType = " + gameId + ", notifyUrl = "
                + callbackUrl + ", flag = " + souce);
        // While captchaState is true, observers receive an array that starts with the
        // verify-callback type and false and carries the caller's source value, and no captcha UI
        // opens.
        if (this.captchaState) {
            mObservable.notifyObservers(new Object[]{
                    BroadcastConstants.TYPE_OUTSIDE_VERIFY_SERVICE_CALLBACK,
                    false,
                    "",
                    souce,
                    100,
                    ""
            });
        } else {
            TencentCaptchaManager.getInstance()
                    .captcha(activity, gameId, appId, callbackUrl, souce,
                            true, null);
        }
    }

    /**
     * Returns the flag that setCaptchaState last set. It is false until then.
     */
    public boolean getCaptchaState() {
        LLog.d(TAG, "getCaptchaState: ");
        return captchaState;
    }

    public void setCaptchaState(boolean captchaState) {
        LLog.d(TAG, "setCaptchaState: " + captchaState);
        this.captchaState = captchaState;
    }

    public AbuseManagerCenter getMainManagerCenter() {
        LLog.d(TAG, "getMainManagerCenter: ");
        // Returns whatever the runtime holds, which init fills only in the UI build.
        return SDKRuntime.getInstance().getAbuseManagerCenter();
    }

    /**
     * <b>内部接口，请勿使用</b>
     * <p>
     * 获取当前logSessionId<br>
     *
     * @return logSessionId
     */
    public String getLogSessionId() {
        LLog.d(TAG, "getLogSessionId: ");
        try {
            // Returns "" when reading the session id throws, so callers never receive an exception
            // from this method.
            return DeviceUtils.getAliLogSessionId();
        } catch (Exception e) {
            LLog.w(TAG, "getLogSessionId: error", e);
            return "";
        }
    }

    /**
     * 分享<br>
     *
     * @param activity activity
     * @param type     分享类型：12 纯文本，10 图片，13 视频
     * @param content  分享文本
     * @param path     分享文件路径
     */
    @Override
    public void share(Activity activity, int type, String content, String path) {
        if (activity == null) {
            LLog.re(TAG, "activity is null");
            return;
        }
        // A null path is treated as a missing file. An empty text with a missing file returns
        // without sharing.
        final File file = new File(path == null ? "" : path);
        if (TextUtils.isEmpty(content) && !file.exists()) {
            LLog.re(TAG, "text and filePath all null");
            return;
        }
        LLog.reportTraceLog(TAG, "share type = " + type + ",text = " + content + ", path = " + path);
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            if (type == 12) {
                intent.setType("text/plain");
            } else if (type == 10) {
                intent.setType("image/*");
            } else if (type == 13) {
                intent.setType("video/*");
            }
            // The content URI is built for a file only, and the same URI is granted below.
            final Uri uri = file.exists() ? LilithShareProvider.getUriForFile(activity, activity.getPackageName() + ".lilith_file_provider", file) : null;
            switch (type) {
                case 13:
                case 10:
                    // For images and video, a file alone sends just the stream, and text plus a
                    // file sends both. Text without a file only logs, and the chooser still opens
                    // with no extras.
                    if (TextUtils.isEmpty(content) && file.exists()) {
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                    } else if (!TextUtils.isEmpty(content) && !file.exists()) {
                        LLog.e(TAG, "share: url empty");
                    } else if (!TextUtils.isEmpty(content) && file.exists()) {
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_TEXT, content);
                    } else {
                        return;
                    }
                    break;
                case 12:
                    // Plain text needs non-empty content. An empty text returns before the chooser
                    // is created, even when a file exists.
                    if (TextUtils.isEmpty(content)) {
                        LLog.e(TAG, "share: text empty");
                        return;
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                    break;
                default:
                    break;
            }

            // The chooser title is the fixed English string "Share to".
            final Intent chooser = Intent.createChooser(intent, "Share to");
            // Without a file URI, the list is empty and no grants are made. With one, only apps
            // matching MATCH_DEFAULT_ONLY receive access.
            List<ResolveInfo> resInfoList = uri == null ? new ArrayList<>() : activity.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
            // With a file, each app that can handle the chooser gets read and write access to the URI,
            // because the provider's file is not readable by other apps without the grant.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Any exception from building the URI or starting the chooser is printed and
            // swallowed, so the caller gets no failure signal.
            activity.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取游戏存储在云端的数据<br>
     */
    @Override
    public void loadCustomData() {
        LLog.d(TAG, "loadRecord: ");
        // Starts the load and returns. The loaded data reaches the game outside this method.
        GameUserInfoManager.INSTANCE.loadRecord();
    }

    /**
     * 将游戏数据上传到云端<br>
     */
    @Override
    public void saveCustomData(Map<String, String> customPropertyMap) {
        LLog.d(TAG, "saveRecord: ");
        // The map is passed as given, with no null or empty check here.
        GameUserInfoManager.INSTANCE.saveRecord(customPropertyMap);
    }

    /**
     * 删除游戏在云端存储的数据<br>
     */
    @Override
    public void deleteCustomData() {
        LLog.d(TAG, "saveRecord: ");
        // Asks the manager to delete the stored record. The log label is the same one
        // saveCustomData uses.
        GameUserInfoManager.INSTANCE.deleteRecord();
    }

    /**
     * 判断当前是否为国外渠道
     *
     * @return true = 国外渠道
     */
    @Override
    public boolean isForeign() {
        // Reads the runtime's value, not SDKConfig.isForeign, which init uses when choosing the
        // locale.
        return SDKRuntime.getInstance().isForeign();
    }

    /**
     * 判断当前是否为debug模式
     *
     * @return true = debug模式
     */
    @Override
    public boolean isDebugMode() {
        return SDKRuntime.getInstance().isDebug();
    }

    /**
     * 设置支付 Notify Url.
     *
     * @param notifyUrl 支付通知URL，为空时忽略
     */
    @Override
    public void setPayNotifyUrl(String notifyUrl) {
        // An empty or null url is ignored, so the previously configured notify url stays in
        // effect.
        if (TextUtils.isEmpty(notifyUrl))
            return;
        PaymentConfig.INSTANCE.setNotifyUrl(notifyUrl);
    }

    /**
     * 外部获取lab实验参数<br>
     * @param labKey    lab实验key
     * @param labValue  lab实验value
     * @param uid       用户id
     */
    @Override
    public void getLABParams(String labKey, String labValue, String uid) {
        LLog.d(TAG, "getLABParams: ");
        // The key, value and uid are forwarded unchecked, and the results come back through the
        // LAB manager.
        LABManager.INSTANCE.getLABParams(labKey, labValue, uid);
    }

    /**
     * 游戏侧使用的扫码登录<br>
     *
     * @param activity
     */
    @Override
    public void startScanLogin(Activity activity) {
        LLog.d(TAG, "startScanLogin, " + activity);
        // A null activity returns without starting the scan, after the log line has been written.
        if (activity == null) {
            return;
        }
        ScanLoginManager.INSTANCE.scanLogin(activity);
    }

    /**
     * 获取当前运行环境的渠道名称
     * <p>
     * 协议确认前返回 "unknown"。
     *
     * @return 对应运行环境渠道名称
     */
    @Override
    public String getRuntimeChannelName() {
        // Checked in this order: before the agreement is confirmed, "unknown"; then "ruStore" when
        // a payment service is registered under ru_store and its switch is true (the default is
        // false); then the active channel's name; and otherwise "official".
        if (
                !mSDKContext
                        .getLifecycle()
                        .stateAtLease(SDKLifecycle.State.AgreementConfirmed)
        ) {
            return "unknown";
        }

        if (ServiceManager.getInstance().get(IapPayService.class, "ru_store") != null &&
                SDKConfig.INSTANCE.getReadOnlyConfigBundle()
                        .getBoolean("lilith_sdk_switch_p_ru_store", false)) {
            return "ruStore";
        }

        final ChannelType type = ChannelServiceFactory.getInstance().getActiveChannelType();
        if (type != null) {
            String channelName = type.getChannelName();
            LLog.d(TAG, "getRuntimeChannelName: " + channelName);
            return channelName;
        } else {
            return "official";
        }
    }

    /**
     * 获取当前支付弹窗模式开关
     * <p>
     * true：使用 SDK 自定义弹窗
     */
    public boolean isShowCustomDialog() {
        // Reads the flag that setShowCustomDialog stores in SDKConfig.
        return SDKConfig.INSTANCE.isShowCustomDialog();
    }

    /**
     * 设置支付弹窗模式
     * <p>
     * true：使用 SDK 自定义弹窗
     */
    public void setShowCustomDialog(boolean isShowCustomDialog) {
        LLog.d(TAG, "setShowCustomDialog, " + isShowCustomDialog);
        SDKConfig.INSTANCE.setShowCustomDialog(isShowCustomDialog);
    }

    public boolean isWithoutUIVersion() {
        // Reports the flag that init stored in SDKConfig.
        return SDKConfig.INSTANCE.isWithoutUI();
    }

    public AreaCodeType getAreaCodeType() {
        // Returns the area kept by SDKConfig after initSDKConfig has applied the configuration.
        return SDKConfig.INSTANCE.getArea();
    }

    public PublisherType getPublisherType() {
        return SDKConfig.INSTANCE.getPublisher();
    }

    /**
     * 显示系统Toast
     *
     * @param context context
     * @param message 提示的信息
     * @param duration 显示时长
     * @param messageTextSize 弹窗消息字体大小
     */
    public void showSystemToast(Context context, String message, long duration, float messageTextSize){
        // Forwards to the image toast helper with the fixed flag true. The activity-based toast
        // below uses a different helper.
        ToastExtKt.showImageToast(context, message, messageTextSize,true,duration);
    }

    public void showToastView(Activity activity, String message, long duration, float messageTextSize){
        ToastExtKt.showToast(activity, message, messageTextSize, duration);
    }

    /**
     * 通过productId和商品类型查询商品详情
     * @param productType
     * @param productIdList
     * @param callback
     */
    @Override
    public void queryProductDetailsAsync(IapProductType productType, List<String> productIdList,
                                         ResultCallback<List<IapProductDetail>, Unit> callback){
        // Forwards to the payment service factory, which delivers the result through the callback.
        IapServiceFactory.getInstance().queryProductDetailsAsync(productType, productIdList, callback);
    }

    @Override
    public List<String> getAvailableEnvIds() {
        // "Not configured" (null) and "configured but empty" both come back as an empty list here,
        // although initSDKConfig accepts the first case and rejects the second.
        List<String> envIds = InitManager.INSTANCE.parseConfiguredEnvIds();
        return envIds != null ? envIds : new ArrayList<>();
    }

    public SoftReference<Activity> getActivityReference() {
        // Returns the reference set by the latest reportResume, or null before the first resume.
        return mActivityReference;
    }

    /**
     * The device's score from the SDK server (DeviceScoreManager, cached for a day); the answer
     * reaches the observers as command 1006 (success, the score's JSON, "" on failure).
     */
    @Deprecated
    public void getDeviceScore() {
        DeviceScoreManager.INSTANCE.getDeviceScoreAsync(false, result -> {
            Object score = result.getOrNull();
            // A null result from getOrNull counts as failure. A success sends the score's string
            // form along with the success flag.
            mObservable.notifyCmd(BroadcastConstants.TYPE_OUTSIDE_DEVICE_SCORE_CALLBACK, score != null, score != null ? score.toString() : "");
        });
    }

    /**
     * The body is empty, so calling this method has no effect.
     */
    @Deprecated
    public void initSDKReportCenter() {
    }
}
