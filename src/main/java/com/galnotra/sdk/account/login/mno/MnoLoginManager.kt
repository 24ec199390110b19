/*
 * Manages one-key mobile-number login across the providers listed in the SDK config. The first
 * access to instance builds a traced OneKeyLoginAuthService for each known provider that has a
 * non-empty secret, taken from an installed factory or created by reflection, and records each
 * service's provider id and secret. init tries these services in list order and stops after the
 * first whose suspended init returns without throwing. The service whose init was called last
 * becomes currentManager, which every later call (strategy creation, preAuth, auth params,
 * accelerate) acts through.
 */
package com.galnotra.sdk.account.login.mno

import android.app.Activity
import android.content.Context

import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.Vendor
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParamsImpl
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.ConfigParmsInfo
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.base.strategy.login.DummyLoginStrategy
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.suspendCall

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The constructor is private, so instances come only from the companion; only the lazy initializer
 * adds to authManagers.
 */
class MnoLoginManager private constructor(
        val authManagers: MutableList<OneKeyLoginAuthService> = mutableListOf()
) {

    companion object {
        private const val TAG = "MnoLoginManager"
        /**
         * Read only inside the lazy initializer, so setFactory must run before the first access to
         * instance to have any effect.
         */
        private var factory: OneKeyLoginAuthService.Factory? = null
        /**
         * Keyed by the traced wrapper stored in authManagers, so lookups by currentManager find
         * the provider id (first) and the secret (second).
         */
        private val params = mutableMapOf<OneKeyLoginAuthService, Pair<Int, String>>()
        /**
         * The default lazy mode is synchronized, so the initializer runs once even when instance
         * is accessed concurrently.
         */
        private val _instance = lazy {
            val begin = System.currentTimeMillis()
            val result = MnoLoginManager()
            try {
                val configParams = SDKConfig.getConfigParams()
                val providerIds = configParams.mianyanProviderList ?: throw RuntimeException("provider list null")
                LLog.d(TAG, "providerIds: $providerIds")
                for (providerId in providerIds) {
                    // Ids with no matching Provider entry are skipped.
                    val vendor = Provider.fromProviderId(providerId) ?: continue
                    // Providers with a null or empty secret in the config are skipped.
                    val secret = vendor.getSecret(configParams)?.takeIf { it.isNotEmpty() } ?: continue
                    try {
                        // The factory is preferred; if it is absent or returns null, the class is
                        // loaded by name, and an instance that is not an OneKeyLoginAuthService is
                        // skipped.
                        val alphaImpl = factory?.create(vendor.vendor)
                                ?: Class.forName(vendor.authManagerClassName).newInstance() as? OneKeyLoginAuthService ?: continue
                        LLog.d(TAG, "create: providerId=$providerId")
                        val tracedImpl = alphaImpl.withTrace()
                        result.authManagers.add(tracedImpl)
                        params[tracedImpl] = Pair(providerId, secret)
                    } catch (e: Exception) {
                        LLog.d(TAG, "new Instance fail $e")
                    }
                }
            } catch (e: Exception) {
                LLog.d(TAG, "init fail $e")
                // Failures outside the per-provider try, such as a null provider list, yield an
                // empty manager, on which init returns at once.
                return@lazy MnoLoginManager()
            } finally {
                LLog.d(TAG, "create: cost=${System.currentTimeMillis() - begin}")
            }
            result
        }

        @JvmStatic
        val instance: MnoLoginManager
            get() = _instance.value

        @JvmStatic
        fun setFactory(factory: OneKeyLoginAuthService.Factory) {
            this.factory = factory
        }
    }

    private enum class Provider(
            val vendor: Vendor,
            val authManagerClassName: String,
            val getSecret: (params: ConfigParmsInfo) -> String?
    ) {
        CHUANG_LAN(
                vendor = Vendor.CHUANG_LAN,
                authManagerClassName = "com.galnotra.sdk.base.strategy.login.shanyan.ShanyanOneKeyLoginAuthService",
                getSecret = { it.chuanglanAppId }
        ),
        ALI_YUN(
                vendor = Vendor.ALI_YUN,
                authManagerClassName = "com.galnotra.sdk.base.strategy.login.ali.ALiYunOneKeyLoginAuthService",
                getSecret = { it.aliYunSecret }
        )
        ;

        companion object {
            /**
             * Linear scan matching vendor.id; returns null when no entry's vendor carries the id.
             */
            fun fromProviderId(providerId: Int): Provider? {
                for (value in values()) {
                    if (value.vendor.id == providerId) return value
                }
                return null
            }
        }
    }

    /**
     * Null until init has called a service's init; every other method reads this field.
     */
    private var currentManager: OneKeyLoginAuthService? = null

    val loginType: LoginType
        get() = LoginType.TYPE_MOBILE_LOGIN

    fun vendor(): Vendor? = currentManager?.vendor()

    suspend fun init(context: Context) {
        LLog.d(TAG, "init: ")
        if (authManagers.isEmpty()) return
        // Once the current service reports available, repeated calls do nothing.
        if (isAvailable()) return
        for (authManager in authManagers) {
            val secret = params[authManager]?.second ?: ""
            try {
                // An exception thrown here is printed, and the next service is tried.
                suspendCall { cb ->
                    authManager.init(context, secret, cb).also {
                        // Assigned as soon as the init call returns, regardless of what cb later
                        // reports.
                        currentManager = authManager
                        LLog.d(TAG, "init: currentManager $currentManager, ${params[currentManager]?.first}")
                    }
                }
                // 第一个初始化成功后即返回
                return
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun initAsync(context: Context) {
        // Launched in GlobalScope, so the work is not tied to any lifecycle and its outcome is not
        // observed here.
        GlobalScope.launch { init(context) }
    }

    fun isAvailable() = currentManager?.isAvailable() ?: false

    /**
     * Does nothing unless a current service exists and reports available.
     */
    fun accelerate(timeoutSec: Int = 4) {
        val currentManager = currentManager ?: return
        if (currentManager.isAvailable()) {
            currentManager.accelerate(timeoutSec, null)
        }
    }

    /**
     * The map's pass entry carries token and player_id is empty, so the result's token is the
     * given token and its uid is "". service_provider holds the provider id as text, e.g. "3";
     * with no current service, the nullable toString gives "null".
     */
    fun createAuthParams(token: String): AuthorizationParams {
        val loginType = loginType
        return AuthorizationParamsImpl(
                mutableMapOf(
                        "type" to loginType.loginType.toString(),
                        "auth_type" to loginType.authType.toString(),
                        "login_mode" to "2",
                        "service_provider" to params[currentManager]?.first.toString(),
                        "player_id" to "",
                        "pass" to token
                ), DummyLoginStrategy(loginType)
        )
    }

    /**
     * Returns null unless the current service is available; otherwise it builds a strategy bound
     * to that service and tagged with its provider id.
     */
    fun createLoginStrategy(activity: Activity?, listener: BaseLoginStrategy.PreLoginListener?
    ): BaseLoginStrategy? {
        val available = isAvailable()
        if (!available) return null
        val strategy = MnoLoginStrategy(activity, loginType, listener)
        strategy.loginInfo = mutableMapOf(
                "service_provider" to params[currentManager]?.first.toString()
        )
        strategy.setAuthManager(currentManager)
        return strategy
    }

    fun preAuth(activity: Activity, callback: ResultCallback<AuthorizationParams?, Unit>) {
        val strategy = createLoginStrategy(activity, PreAuthListener(callback))
        if (strategy == null) {
            // Without a strategy, the callback completes at once with ERR_MNO_LOGIN_STRATEGY_NULL.
            callback.onComplete(CallResult.Error(CommonErrorConstants.ERR_MNO_LOGIN_STRATEGY_NULL, "mno loginStrategy is null", Unit))
            return
        }
        strategy.startActionReAuth(0, null)
    }

    /**
     * Delegates to the parameterised overload with 4 seconds, the same as its default value.
     */
    fun accelerate() {
        return accelerate(timeoutSec = 4)
    }

    /**
     * Exposes the current service; it is null until init has run against a non-empty list.
     */
    val authService: OneKeyLoginAuthService? get() = currentManager
}
