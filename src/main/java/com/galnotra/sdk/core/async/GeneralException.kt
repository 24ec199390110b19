package com.galnotra.sdk.core.async

/**
 * 携带错误码的异常，与 [CallResult.Error] 互相转换。
 */
class GeneralException @JvmOverloads constructor(
    val errCode: Int,
    val errMsg: String,
    val extra: Any? = null
) : Exception(errMsg) {
    override fun toString(): String = "GeneralException(errCode=$errCode, errMsg='$errMsg', extra=$extra)"
}

fun CallResult.Error<*>.toException(): GeneralException = GeneralException(errCode, errMsg, extra)

/**
 * A GeneralException keeps its code, message and extra; any other throwable becomes code -1 with its
 * message.
 */
fun Throwable.toCallResult(): CallResult.Error<Any?> = when (this) {
    is GeneralException -> CallResult.Error(errCode, errMsg, extra)
    else -> CallResult.Error(-1, message ?: toString(), null)
}
