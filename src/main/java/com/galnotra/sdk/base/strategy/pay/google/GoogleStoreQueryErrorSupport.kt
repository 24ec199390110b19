/*
 * Runs the same product query as GooglePayServiceImpl but returns a typed IapStoreQueryError on
 * failure, and the module loader registers it next to the pay service. Success results are
 * identical to the plain query because both go through queryItems.
 */
package com.galnotra.sdk.base.strategy.pay.google

import android.os.Bundle
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.core.async.onMainThread
import com.galnotra.sdk.payment.iap.IapProductDetail
import com.galnotra.sdk.payment.iap.IapProductType
import com.galnotra.sdk.payment.iap.IapStoreQueryError
import com.galnotra.sdk.payment.iap.IapStoreQueryErrorSupport

/**
 * 通用 Store Query 错误契约的 Google 实现。
 *
 * 复用 [GooglePayServiceImpl.queryItems] 发起请求，
 * 仅在 onError 回调里额外读取 query bundle 中的 store error 字段并封装到 [IapStoreQueryError]。
 *
 * 读取的 key：
 *  - "query_store_error_code"：原始错误码字符串。
 *  - "query_debug_message"：详情文案。
 *
 * 不存在时降级：rawCode 退化为 errCode 数字字符串，debugMessage 为空串。
 */
class GoogleStoreQueryErrorSupport constructor(
    private val service: GooglePayServiceImpl
) : IapStoreQueryErrorSupport {

    override fun queryProductDetailsWithStoreError(
        productType: IapProductType?,
        productIds: List<String>?,
        callback: ResultCallback<List<IapProductDetail>, IapStoreQueryError>?
    ): Task {
        // The callback is held in the task and read at completion, the same pattern as
        // queryProductDetailsAsync.
        val task = ValueHolderTask(callback?.onMainThread())
        service.queryItems(
            productType = productType,
            productIds = productIds,
            onSuccess = { result ->
                @Suppress("UNCHECKED_CAST")
                (task.value as? ResultCallback<List<IapProductDetail>, IapStoreQueryError>)
                    ?.onComplete(CallResult.Success(result))
            },
            onError = { errCode, params ->
                @Suppress("UNCHECKED_CAST")
                (task.value as? ResultCallback<List<IapProductDetail>, IapStoreQueryError>)?.let { cb ->
                    val error = readStoreError(errCode, params)
                    // The numeric errCode is still passed as the result code, and the message
                    // string stays empty. Store details travel only inside the error object.
                    cb.onComplete(CallResult.Error(errCode, "", error))
                }
            }
        )
        return task
    }

    private fun readStoreError(errCode: Int, params: Bundle?): IapStoreQueryError {
        // Blank strings count as missing. For example, a code of "  " with errCode 3 gives rawCode
        // "3".
        val rawCode = params?.getString("query_store_error_code")
            ?.takeIf { it.isNotBlank() }
            ?: errCode.toString()
        // A missing key or a null value becomes an empty string, so debugMessage is never null.
        val debugMessage = params?.getString("query_debug_message").orEmpty()
        return IapStoreQueryError(rawCode = rawCode, debugMessage = debugMessage)
    }
}
