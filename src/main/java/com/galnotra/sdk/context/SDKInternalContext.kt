/*
 * Holds the SDK's internal context. A Builder supplies the build type (default "release") and the
 * error handler (default SDKErrorDefaultHandler), and the context exposes the shared UI state,
 * HTTPS engine and thread manager singletons through SDKContext. create hands the application to
 * the UI state and then starts the HTTPS engine and the thread manager. destroy stops them in the
 * reverse order.
 */
package com.galnotra.sdk.context

import android.app.Application
import com.galnotra.sdk.base.error.SDKErrorDefaultHandler
import com.galnotra.sdk.base.error.SDKErrorHandler
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier
import com.galnotra.sdk.lifecycle.SDKUIState
import com.galnotra.sdk.lifecycle.SDKUIStateImpl

/**
 * SDK 内部上下文实现类。
 *
 * 该类仅对 SDK 内部模块可见（`internal class`）。
 * 开发者无法访问该类或调用内部方法，防止误操作。
 *
 * @property buildType 构建渠道。
 * @property errorHandler 错误处理器。
 */
internal class SDKInternalContext private constructor(
    override val buildType: String,
    override val errorHandler: SDKErrorHandler
) : SDKContext() {

    private val _uiState: SDKUIStateImpl = SDKUIState.internal

    /**
     * Read from the UI state on every access, so it relies on create having already passed the
     * application in.
     */
    override val application: Application get() = _uiState.requireApplication()
    override val uiState: SDKUIState get() = _uiState
    /**
     * Receives this context during construction, before httpsEngine and threadManager below are
     * assigned.
     */
    override val lifecycle: SDKLifecycleNotifier = SDKLifecycleNotifier(this)
    override val httpsEngine: HttpsEngine = HttpsEngine.getInstance()
    override val threadManager: ThreadManager = ThreadManager.getInstance()

    /**
     * SDK 内部上下文构造器。
     * 仅用于内部实现，禁止外部使用。
     */
    internal class Builder {
        private var _buildType: String = "release"
        private var _errorHandler: SDKErrorHandler = SDKErrorDefaultHandler()

        /**
         * 设置构建渠道。
         */
        fun buildType(buildType: String): Builder {
            this._buildType = buildType
            return this
        }

        /**
         * 设置错误处理器。
         */
        fun errorHandler(errorHandler: SDKErrorHandler): Builder {
            this._errorHandler = errorHandler
            return this
        }

        /**
         * 构建内部上下文实例。
         */
        fun build(): SDKInternalContext {
            return SDKInternalContext(
                buildType = _buildType,
                errorHandler = _errorHandler
            )
        }
    }

    /**
     * 内部初始化方法。
     *
     * @param application Application 实例。
     */
    fun create(application: Application) {
        _uiState.create(application)
        httpsEngine.onCreate()
        threadManager.onCreate()
    }

    /**
     * 内部销毁方法。
     */
    fun destroy() {
        // Runs in the reverse of the create order, so the UI state is released last.
        threadManager.onDestroy()
        httpsEngine.onDestroy()
        _uiState.destroy()
    }
}
