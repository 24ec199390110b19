/*
 * Splits a CallResult into onSuccess with the data, or onError with the code, message and extra.
 */
package com.galnotra.sdk.core.async

/**
 * 把结果拆成成功与失败两个回调。
 */
abstract class SimpleResultCallback<T, E> : ResultCallback<T, E> {

    abstract fun onSuccess(data: T)

    abstract fun onError(errCode: Int, errMsg: String, extra: E)

    /**
     * Final, so subclasses implement only the two split methods, and each result reaches exactly
     * one of them.
     */
    final override fun onComplete(result: CallResult<out T, out E>) {
        when (result) {
            is CallResult.Success -> onSuccess(result.data)
            is CallResult.Error -> onError(result.errCode, result.errMsg, result.extra)
        }
    }
}
