/*
 * A process-wide singleton, built lazily, that holds the SDK's lifecycle status and SDKContext and
 * hands out the application context, manager center, thread manager and observer hub. onCreate
 * must run before the getters that check the status. Its first call wires request parameters into
 * the HTTPS engine, registers the token-failure listener and creates the managers; every call then
 * initialises the managers and applies the main activity's orientation. onDestroy unwinds those
 * registrations. Locale and configuration queries delegate to the SDKConfig singleton, and
 * setLocale also pushes the locale into the application's resources.
 */
package com.galnotra.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.text.TextUtils;

import com.galnotra.sdk.account.ValidateAppTokenFailListener;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.handler.RealRequestParamsWrapper;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.observer.BaseObservable;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.psp.CustomServiceFactory;
import com.galnotra.sdk.base.strategy.SDKConfigManager;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.compliance.abuse.AbuseManagerCenter;
import com.galnotra.sdk.context.SDKContext;

import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Global Information Management Class
 */
public class SDKRuntime extends SDKConfigManager {


    private static final String TAG = "SDKRuntime";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile SDKRuntime INSTANCE;


    public static final int STATUS_UNCREATED = 0;
    public static final int STATUS_CREATED = 1;
    public static final int STATUS_DESTROYED = 2;
    /**
     * Guards status changes; setState signals mStatusCreatedCondition when the status becomes
     * STATUS_CREATED, waking any thread awaiting it.
     */
    private final Lock mStatusLock = new ReentrantLock();
    private final Condition mStatusCreatedCondition = mStatusLock.newCondition();
    /**
     * Set to STATUS_CREATED in onCreate and to STATUS_DESTROYED in onDestroy; setState is private
     * and called only from those two methods, so the status never returns to STATUS_UNCREATED.
     */
    private volatile int mStatus = STATUS_UNCREATED;
    private final BaseObservable mObservable;
    private SDKContext mSDKContext;
    private ManagerCenter mManagerCenter;

    private ValidateAppTokenFailListener mValidateAppTokenFailListener;

    /**
     * 风控入口
     */
    private AbuseManagerCenter abuseManagerCenter;

    private SDKRuntime() {
        mObservable = Observables.getInternal();
        mManagerCenter = ManagerCenter.getInstance();
    }

    public static SDKRuntime getInstance() {
        if (INSTANCE == null) {
            synchronized (SDKRuntime.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SDKRuntime();
                }
            }
        }
        return INSTANCE;
    }

    private void setState(int newState) {

        mStatusLock.lock();
        try {
            mStatus = newState;
            if (mStatus == STATUS_CREATED) {
                mStatusCreatedCondition.signalAll();
            }
        } finally {
            mStatusLock.unlock();
        }
    }

    /**
     * Null until onCreate has stored the SDKContext; the helpers below then return null instead of
     * throwing.
     */
    public Context getApplicationContext() {
        if (mSDKContext == null) {
            return null;
        }
        return mSDKContext.getApplication();
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        Context context = getApplicationContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(name, mode);
    }

    public String getPackageName() {
        Context context = getApplicationContext();
        if (context == null) {
            return null;
        }
        return context.getPackageName();
    }

    @Deprecated
    public HttpsEngine getHttpsEngine() {
        // These status checks reject only STATUS_UNCREATED, so after onDestroy the getters still
        // return their objects.
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find HttpsEngine before create!");
        }
        return mSDKContext == null ? null : mSDKContext.getHttpsEngine();
    }

    public ThreadManager getThreadManager() {
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find ThreadManager before create!");
        }
        return mSDKContext.getThreadManager();
    }

    public BaseManager getManager(int id) {
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find Manager before create!");
        }
        return mManagerCenter.getComponent(id);
    }

    public ManagerCenter getManagerCenter() {
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find Manager Center before create!");
        }
        return mManagerCenter;
    }

    @Deprecated
    public Bundle getReadableConfigInfo() {
        return SDKConfig.INSTANCE.getReadOnlyConfigBundle();
    }

    @Deprecated
    public Bundle getWritableConfigInfo() {
        return SDKConfig.INSTANCE.getWritableConfigBundle();
    }

    /**
     * setPackage limits delivery to receivers inside this application; without an application
     * context nothing is sent.
     */
    public void sendBroadcast(Intent intent) {
        Context context = getApplicationContext();
        if (intent != null && context != null) {
            intent.setPackage(context.getPackageName());
        }
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    public void notifyObservers(int cmd, Object... args) {
        mObservable.notifyCmd(cmd, args);
    }

    public void addObserver(BaseObserver observer) {
        mObservable.addObserver(observer);
    }

    public void addObserver(BaseObserver observer, int pos) {
        mObservable.addObserver(observer, pos);
    }

    public void deleteObserverByClass(BaseObserver observer) {
        mObservable.deleteObserverByClass(observer);
    }

    public void addObserver(BaseObserver observer, Handler handler) {
        mObservable.addObserver(observer, handler);
    }

    public void deleteObserver(BaseObserver observer) {
        mObservable.deleteObserver(observer);
    }

    /**
     * SDK create时调用此方法
     */
    public void onCreate(SDKContext sdkContext) {
        LLog.d(TAG, "onCreate: ");
        // This block runs only on the first call, since afterwards the status is no longer
        // STATUS_UNCREATED; mManagerCenter.onCreate completes before the status is published as
        // created.
        if (mStatus == STATUS_UNCREATED) {
            mSDKContext = sdkContext;

            HttpsEngine httpsEngine = sdkContext.getHttpsEngine();
            RealRequestParamsWrapper wrapper = new RealRequestParamsWrapper(sdkContext.getApplication());
            httpsEngine.setRequestParamsWrapper(wrapper);
            mValidateAppTokenFailListener = new ValidateAppTokenFailListener();
            BaseProtoHandler.addProtoResultListener(mValidateAppTokenFailListener);


            mManagerCenter.onCreate();
            setState(STATUS_CREATED);
        }

        // Runs on every onCreate call, repeated ones included, so initManagers is called again
        // each time.
        doAfterCreate(sdkContext);
    }

    public void initAbuseManager() {
        abuseManagerCenter = new AbuseManagerCenter();
        abuseManagerCenter.initManagers();
    }

    @Deprecated
    public ConfigParmsInfo getConfigParmsInfo() {
        return SDKConfig.INSTANCE.getConfigParams();
    }

    public String getAppId() {
        return getConfigParmsInfo().getAppId();
    }


    public boolean isForeign() {
        return SDKConfig.INSTANCE.isForeign();
    }

    public boolean isDebug() {
        return SDKConfig.INSTANCE.isDebug();
    }

    public String getParkWayEnvId() {
        return SDKConfig.INSTANCE.getEnvId();
    }

    /**
     * The main activity's declared screenOrientation is handed to BaseActivity; when AppUtils
     * finds no main activity, the orientation setting is left unchanged.
     */
    private void doAfterCreate(SDKContext sdkContext) {
        mManagerCenter.initManagers(sdkContext);
        ActivityInfo activityInfo = AppUtils.getMainActivityInfo(sdkContext.requireApplication());
        if (activityInfo != null) {
            BaseActivity.setOrientation(activityInfo.screenOrientation);
        }
    }


    public void onDestroy() {
        // The status becomes DESTROYED first. Then observers are dropped, the token listener is
        // unregistered before its own onDestroy, and the managers are destroyed; the abuse center
        // is destroyed only if initAbuseManager was called.
        setState(STATUS_DESTROYED);
        mObservable.deleteObservers();
        if (mValidateAppTokenFailListener != null) {
            BaseProtoHandler.removeProtoResultListener(mValidateAppTokenFailListener);
            mValidateAppTokenFailListener.onDestroy();
            mValidateAppTokenFailListener = null;
        }
        mManagerCenter.onDestroy();

        if (abuseManagerCenter != null)
            abuseManagerCenter.onDestroy();
    }

    public void setLocale(Locale newLocale) {
        // A null locale, or one with an empty language, is ignored. The SDK config, the custom
        // service factory and BaseActivity are updated before the application context is checked,
        // so they hold the new locale even when the resources cannot be updated.
        if (newLocale == null || TextUtils.isEmpty(newLocale.getLanguage())) {
            return;
        }
        SDKConfig.INSTANCE.setLocale(newLocale);

        CustomServiceFactory.getInstance().setLocale(newLocale);
        BaseActivity.setOverrideLocale(newLocale);
        Context application = getInstance().getApplicationContext();
        if (application == null) {
            return;
        }
        Resources resources = application.getResources();
        if (resources == null) {
            return;
        }

        Configuration config = resources.getConfiguration();

        if (config == null) {
            return;
        }

        // From API 24 (N) on, the configuration keeps a LocaleList; setting both setLocale and
        // setLocales makes the new locale the primary and only entry. Older versions have only the
        // locale field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            config.setLocale(newLocale);
            config.setLocales(new LocaleList(newLocale));
        } else {
            config.locale = newLocale;
        }

        // Writes the modified configuration back to the application's resources, so later resource
        // lookups through them use the new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Returns a fixed locale for some compliance modes: DOMESTIC gives zh_CN, TAIWAN gives zh_TW
     * and VIETNAM gives vi_VN. Any other mode returns null.
     */
    public Locale getComplicanceLockedLocale() {
        Locale complicanceLock = null;
        switch (SDKConfig.INSTANCE.isComplicanceMode()) {
            case DOMESTIC:
                complicanceLock = Locale.SIMPLIFIED_CHINESE;
                break;
            case TAIWAN:
                complicanceLock = Locale.TRADITIONAL_CHINESE;
                break;
            case VIETNAM:
                complicanceLock = new Locale("vi", "VN");
                break;
            default:
                break;
        }
        return complicanceLock;
    }

    public AbuseManagerCenter getAbuseManagerCenter() {
        return abuseManagerCenter;
    }
}
