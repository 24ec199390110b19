/*
 * Fields for an OSS POST Object form upload; isComplete holds only when all five are non-null and
 * non-empty.
 */
package com.galnotra.sdk.common.offline.log

internal data class OssPostObjectCredential(
    val uploadHost: String?,
    val objectKey: String?,
    val policy: String?,
    val ossAccessKeyId: String?,
    val signature: String?,
) {
    val isComplete: Boolean
        get() = listOf(uploadHost, objectKey, policy, ossAccessKeyId, signature).all { !it.isNullOrEmpty() }
}
