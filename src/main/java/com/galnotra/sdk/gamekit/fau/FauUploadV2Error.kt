/*
 * Defines the integer result codes for uploads: 0 means success, and each failure uses a
 * consecutive code from 70000000 (unknown) to 70000009, one per failure kind.
 */
package com.galnotra.sdk.gamekit.fau

/**
 * V2 fau 内部错误码。
 *
 * 范围：[70000000, 70000009]。
 */
object FauUploadV2Error {
    const val SUCCESS = 0
    const val ERR_UNKNOWN = 70000000
    const val ERR_PARAMS_INVALID = 70000001
    const val ERR_FILE_NOT_EXIST = 70000002
    const val ERR_GET_INFO_ERROR = 70000003
    const val ERR_UPLOAD_FILE_ERROR = 70000004
    const val ERR_NETWORK_ISSUE = 70000005
    const val ERR_USER_NULL = 70000006
    const val ERR_IMAGE_PROCESS = 70000007
    const val ERR_UPLOAD_CANCELLED = 70000008
    const val ERR_IMAGE_RESOURCE_LIMIT = 70000009
}
