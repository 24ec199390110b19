package com.galnotra.sdk.base.ext

/**
 * 两个值都不为 null 时执行 [block]
 */
inline fun <A : Any, B : Any, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null
