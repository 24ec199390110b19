/*
 * Both overloads end in one error log line holding the code and the message.
 */
package com.galnotra.sdk.base.error

import com.galnotra.sdk.common.error.IComplexError
import com.galnotra.sdk.common.util.LLog

/**
 * 未设置错误处理器时使用：只记录日志
 */
internal class SDKErrorDefaultHandler : SDKErrorHandler {
    override fun handleCommonError(statusCode: Int) {
        handleCommonError(statusCode, "", null)
    }

    /**
     * The error object is not logged; only the code and the message appear.
     */
    override fun handleCommonError(statusCode: Int, message: String?, error: IComplexError?) {
        LLog.e("SDKErrorHandler", "handleCommonError: errCode=$statusCode, errMsg=$message")
    }
}
