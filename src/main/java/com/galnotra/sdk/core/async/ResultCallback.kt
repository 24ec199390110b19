/*
 * Single-method callback for async results. It is a fun interface, so a Kotlin lambda can
 * implement it, and the helpers complete it directly or wrap it.
 */
package com.galnotra.sdk.core.async

/**
 * 异步调用的结果回调。
 *
 * @param T 成功时的数据类型。
 * @param E 错误时的扩展数据类型。
 */
fun interface ResultCallback<T, E> {
    fun onComplete(result: CallResult<out T, out E>)
}

/**
 * 包装为在主线程回调的 callback；已是主线程包装的直接返回。
 */
fun <T, E> ResultCallback<T, E>.onMainThread(): ResultCallback<T, E> =
    this as? MainThreadResultCallback<T, E> ?: MainThreadResultCallback(this)

fun <T, E> ResultCallback<T, E>.callSuccess(data: T) = onComplete(CallResult.Success(data))

/**
 * Only for callbacks whose error extra is Unit, which is filled in here.
 */
fun <T> ResultCallback<T, Unit>.callError(errCode: Int, errMsg: String) =
    onComplete(CallResult.Error(errCode, errMsg, Unit))
