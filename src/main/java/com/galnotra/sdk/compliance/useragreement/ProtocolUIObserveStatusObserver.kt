/*
 * Turns the protocol page's result broadcasts into one UserAgreementStatus for a suspended caller.
 * A confirm code gives accepted, and a no-agree or exceptional-exit code gives not accepted. Any
 * other code returns early and leaves the observer registered.
 */
package com.galnotra.sdk.compliance.useragreement

import com.galnotra.sdk.base.observer.BaseObservable
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.common.constant.BroadcastConstants
import com.galnotra.sdk.core.async.ContinuationOnce
import kotlin.coroutines.resume

/**
 * 等待协议页的结果：同意、不同意，或协议页异常退出（视为不同意），然后停止监听
 */
internal class ProtocolUIObserveStatusObserver(
    private val observable: BaseObservable<BaseObserver>,
    private val continuation: ContinuationOnce<UserAgreementStatus>,
) : BaseObserver() {

    override fun onUpdate(code: Int, objs: Array<Any>) {
        val status = when (code) {
            BroadcastConstants.TYPE_PROTOCOL_USER_CONFIRM -> UserAgreementStatus.accepted()
            BroadcastConstants.TYPE_PROTOCOL_USER_NO_AGREE,
            BroadcastConstants.TYPE_PROTOCOL_EXIT_EXCEPTIONALLY -> UserAgreementStatus.notAccepted()
            else -> return
        }
        // Unregistering before resuming keeps later result broadcasts away, and ContinuationOnce
        // drops any that still arrive.
        observable.deleteObserver(this)
        continuation.resume(status)
    }
}
