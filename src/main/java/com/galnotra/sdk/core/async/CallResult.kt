package com.galnotra.sdk.core.async

/**
 * 异步调用结果。
 *
 * @param T 成功时的数据类型。
 * @param E 错误时的扩展数据类型。
 */
sealed class CallResult<out T, out E> {

    /**
     * 判断是否成功。
     */
    val isSuccess: Boolean
        get() = this is Success

    /**
     * 获取成功数据，失败时返回 null。
     */
    fun getOrNull(): T? {
        // Exhaustive over the sealed subclasses with no else, so a new subclass forces this to be
        // updated.
        return when (this) {
            is Success -> this.data
            is Error -> null
        }
    }

    /**
     * 成功结果。
     *
     * @property data 成功数据。
     */
    class Success<out T>(
        val data: T
    ) : CallResult<T, Nothing>() {
        override fun toString(): String = "Success(data=$data)"
    }

    /**
     * 失败结果。
     *
     * @property errCode 错误码。
     * @property errMsg 错误消息。
     * @property extra 额外错误数据。
     */
    class Error<out E>(
        val errCode: Int,
        val errMsg: String,
        val extra: E
    ) : CallResult<Nothing, E>() {
        override fun toString(): String = "Error(errCode=$errCode, errMsg='$errMsg', extra=$extra)"
    }
}
