/*
 * Abstract set of the application-wide services that SDK modules read: the Application, build
 * type, error handler, HTTPS engine, lifecycle notifier, thread manager and UI state, each
 * supplied by a subclass.
 */
package com.galnotra.sdk.context

import android.app.Application
import com.galnotra.sdk.base.error.SDKErrorHandler
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier
import com.galnotra.sdk.lifecycle.SDKUIState

/**
 * SDK 上下文：模块通过它取得 Application、网络、线程、生命周期与界面状态。
 */
abstract class SDKContext {
    abstract val application: Application
    abstract val buildType: String
    abstract val errorHandler: SDKErrorHandler
    abstract val httpsEngine: HttpsEngine
    abstract val lifecycle: SDKLifecycleNotifier
    abstract val threadManager: ThreadManager
    abstract val uiState: SDKUIState

    fun requireApplication(): Application = application
}
