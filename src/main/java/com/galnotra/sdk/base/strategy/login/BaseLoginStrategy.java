/*
 * Base class for login strategies. createStrategy builds a subclass by reflection. startLogin or
 * startActionReAuth records the run type, fills mExtraInfo and builds a login-info map, then calls
 * preLogin, which runs the subclass's doPreLogin. The subclass reports back through
 * notifyPreLoginFinish. That method posts the listener callback to the main thread, then passes
 * the info to LoginHandler for a login or to onActionReAuth for a re-auth. mExtraInfo and the run
 * type are per instance, while mStrategyType is one static value shared by every instance.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.account.base.handler.LoginHandler;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.BaseStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * mListener and mType used below are not declared here; they are inherited from BaseStrategy and
 * filled through the super constructor.
 */
public abstract class BaseLoginStrategy extends BaseStrategy<BaseLoginStrategy.PreLoginListener, LoginType> {
    private static final String TAG = "BaseLoginStrategy";

    /**
     * Run-type codes stored in mCurrentStrategyType. No start method in this class sets TYPE_BIND,
     * so a bind run only reaches the no-op branch of notifyPreLoginFinish.
     */
    protected static final int TYPE_LOGIN = 1;
    protected static final int TYPE_BIND = 2;
    protected static final int TYPE_ACTION_REAUTH = 3;

    /**
     * notifyPreLoginFinish calls both methods on the main looper, passing back the strategy that
     * finished.
     */
    public interface PreLoginListener {
        /**
         * onFail
         * @param errCode error code
         * @param info login info
         */
        void onFail(int errCode, Map<String, String> info, BaseLoginStrategy strategy);

        /** 
         * onSuccess
         * @param errCode error code
         * @param info login info
         */
        void onSuccess(int errCode, Map<String, String> info, BaseLoginStrategy strategy);
    }

    public interface ActionListener {

        /**
         * 登陆后doaction结果.
         * @param result 是否成功
         * @param errCode 错误码
         * @param data 附加数据
         */
        void onResult(boolean result, int errCode, Bundle data);
    }

    /**
     * Caller-supplied entries are merged into each start's map after session_id, so they replace
     * it, but before type and auth_type, which then replace them.
     */
    protected Map<String, String> mLoginInfo;
    /**
     * When non-null, it is registered with the internal observables at every preLogin.
     */
    protected ActivityLifeCycleObserver mActivityLifeCycleObserver = null;
    protected boolean mHandlePreLoginErr = true;
    protected final Bundle mExtraInfo = new Bundle();   // extra info passed to startLogin / startActionReAuth
    /**
     * The type last started by any strategy instance; notifyPreLoginFinish dispatches on
     * each instance's own type (mCurrentStrategyType).
     */
    public static int mStrategyType;
    /**
     * Stays 0 until a start method runs, and 0 falls into the no-op default branch.
     */
    private int mCurrentStrategyType;
    protected SDKContext mSDKContext;

    /**
     * Returns null when the class is null or when both constructor attempts fail. setAccessible
     * lets non-public subclass constructors be used.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static BaseLoginStrategy createStrategy(SDKContext sdkContext, Activity activity, LoginType type,
            Class<? extends BaseLoginStrategy> c,
            PreLoginListener listener) {
        if (c == null) {
            return null;
        }
        try {
            // First try new constructor (with SDKContext)
            Constructor ctor = c.getDeclaredConstructor(SDKContext.class, Activity.class, LoginType.class, PreLoginListener.class);
            ctor.setAccessible(true);
            // Any exception, including one thrown inside the four-argument constructor itself,
            // sends control to the older three-argument constructor. An object built that way
            // keeps mSDKContext null.
            return (BaseLoginStrategy) ctor.newInstance(sdkContext, activity, type, listener);
        } catch (Exception e) {
            // Fallback to old constructor (without SDKContext)
            LLog.i(TAG, "createStrategy(" + c.getName() + ") with SDKContext not found. Use old constructor.");
            try {
                Constructor ctor = c.getDeclaredConstructor(Activity.class, LoginType.class, PreLoginListener.class);
                ctor.setAccessible(true);
                return (BaseLoginStrategy) ctor.newInstance(activity, type, listener);
            } catch (Exception e1) {
                LLog.w(TAG, "createStrategy:", e1);
                return null;
            }
        }
    }

    protected BaseLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        super(activity, type, listener);
    }

    // New constructor with SDKContext
    protected BaseLoginStrategy(SDKContext sdkContext, Activity activity, LoginType type, PreLoginListener listener) {
        // The base setup runs first, then the context is stored.
        this(activity, type, listener);
        mSDKContext = sdkContext;
    }

    public final void startLogin() {
        startLogin(null);
    }

    public final void startLogin(Bundle extraInfo) {
        // Clearing drops keys left by an earlier start, such as action_id or user_extra.
        mExtraInfo.clear();
        if (extraInfo != null) {
            mExtraInfo.putAll(extraInfo);
        }

        mStrategyType = TYPE_LOGIN;
        mCurrentStrategyType = TYPE_LOGIN;
        Map<String, String> loginInfo = new HashMap<String, String>();
        if (extraInfo != null) {
            // If the bundle has no session_id, getString gives null and the key is stored with a
            // null value.
            loginInfo.put("session_id", extraInfo.getString("session_id"));
        }

        if (mLoginInfo != null) {
            loginInfo.putAll(mLoginInfo);
        }

        if (mType != null) {
            // -1 means not set. For example, a login type of 3 stores "type"="3", which overrides
            // any "type" from mLoginInfo.
            if (mType.getLoginType() != -1) {
                loginInfo.put("type", "" + mType.getLoginType());
            }
            if (mType.getAuthType() != -1) {
                loginInfo.put("auth_type", "" + mType.getAuthType());
            }
        }

        preLogin(loginInfo);
    }

    public final void startActionReAuth(int key, Bundle data) {
        mExtraInfo.clear();
        mStrategyType = TYPE_ACTION_REAUTH;
        mCurrentStrategyType = TYPE_ACTION_REAUTH;
        // action_id and action_bundle are kept here so notifyPreLoginFinish can hand them to
        // onActionReAuth once doPreLogin reports back.
        mExtraInfo.putInt("action_id", key);
        if (data != null) {
            mExtraInfo.putBundle("action_bundle", data);
        }
        Map<String, String> loginInfo = new HashMap<String, String>();

        if (mLoginInfo != null) {
            loginInfo.putAll(mLoginInfo);
        }

        if (mType != null) {
            if (mType.getLoginType() != -1) {
                loginInfo.put("type", "" + mType.getLoginType());
            }
            if (mType.getAuthType() != -1) {
                loginInfo.put("auth_type", "" + mType.getAuthType());
            }
        }

        preLogin(loginInfo);
    }

    /**
     * The observer is added before doPreLogin starts. The trace line is written after doPreLogin
     * returns and prints "null" for any missing player_id or type.
     */
    private void preLogin(Map<String, String> loginInfo) {
        if (mActivityLifeCycleObserver != null) {
            Observables.getInternal().addObserver(mActivityLifeCycleObserver, 1);
        }
        doPreLogin(loginInfo);
        LLog.reportTraceLog("begin_login", "login",
                "playerId=" + loginInfo.get("player_id") + ",type=" + loginInfo.get("type"));
    }

    /**
     * 子类预登陆回调，成功且为登录类型时调用LoginHandler的login方法.
     * 
     * @param errCode
     *            错误码
     * @param info
     *            账户信息
     */
    protected void notifyPreLoginFinish(final boolean result, final int errCode, final Map<String, String> info) {
        // Listener calls are posted, but LoginHandler.login and onActionReAuth run at once on the
        // calling thread. When this runs on the main thread, login therefore starts before
        // onSuccess is delivered.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (result) {
            if (mListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSuccess(errCode, info, BaseLoginStrategy.this);
                    }
                });
            }

            // Dispatch uses this instance's type, so a later start on another instance, which
            // changes the static mStrategyType, has no effect here.
            switch (mCurrentStrategyType) {
            case TYPE_ACTION_REAUTH:
                // Success is reported with error code 0; the key and bundle are the ones saved by
                // startActionReAuth.
                onActionReAuth(true, 0, mExtraInfo.getInt("action_id"), mExtraInfo.getBundle("action_bundle"));
                break;
            case TYPE_BIND:
            default:
                break;
            case TYPE_LOGIN:
                // mExtraInfo, including any user_extra bundle, goes to the login handler with the
                // info map.
                HandlerFactory.get(LoginHandler.class).login(mSDKContext, info, mExtraInfo);
                break;
            }
        } else {
            if (mType != null) {
                LLog.reportTraceDebugLog(mType.name(), "pre login failed, strategy type = " + mCurrentStrategyType + ", errcode = " + errCode);
            }
            if (mListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFail(errCode, info, BaseLoginStrategy.this);
                    }
                });
            }
            // On failure only a re-auth run gets a hook call; a failed login is reported only
            // through onFail.
            if (mCurrentStrategyType == TYPE_ACTION_REAUTH) {
                onActionReAuth(false, errCode, mExtraInfo.getInt("action_id"), mExtraInfo.getBundle("action_bundle"));
            }
        }
    }

    public Map<String, String> getLoginInfo() {
        return mLoginInfo;
    }

    public BaseLoginStrategy setHandlePreLoginError(boolean handle) {
        mHandlePreLoginErr = handle;
        return this;
    }

    /**
     * The map is kept by reference and read at the next start call.
     */
    public BaseLoginStrategy setLoginInfo(Map<String, String> loginInfo) {
        mLoginInfo = loginInfo;
        return this;
    }

    /**
     * Get SDKContext for this strategy instance
     */
    public SDKContext getSDKContext() {
        return mSDKContext;
    }

    public Bundle getExtraInfo() {
        // This is the live bundle, so changes by the caller are seen by later steps until the next
        // start clears it.
        return mExtraInfo;
    }

    final protected int getStrategyType() {
        return mCurrentStrategyType;
    }

    protected abstract void doPreLogin(Map<String, String> loginInfo);

    /**
     * Default does nothing and never calls the listener; subclasses override it.
     */
    public void doAction(int key, Bundle bundle, ActionListener listener) {

    }

    protected void onActionReAuth(boolean result, int errCode, int key, Bundle bundle) {

    }

    public void cancel() {

    }

    /**
     * Creates and stores the user_extra bundle on first use, so later puts land in mExtraInfo
     * until the next start clears it.
     */
    protected Bundle getUserExtra() {
        Bundle userExtra = null;
        if (mExtraInfo.containsKey("user_extra")) {
            userExtra = mExtraInfo.getBundle("user_extra");
        } else {
            userExtra = new Bundle();
            mExtraInfo.putBundle("user_extra", userExtra);
        }

        return userExtra;
    }

    protected void putUserExtra(String key, String value) {
        // A null or empty key is ignored, while a null value is still stored.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        Bundle userExtra = getUserExtra();
        userExtra.putString(key, value);
    }

    public String getLoginName() {
        // Default has no name; subclasses may override.
        return null;
    }
}
