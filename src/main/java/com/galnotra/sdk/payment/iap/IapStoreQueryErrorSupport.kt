/*
 * Declares a store product query that delivers either a list of IapProductDetail or an
 * IapStoreQueryError through a ResultCallback, and returns a Task.
 */
package com.galnotra.sdk.payment.iap

import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

interface IapStoreQueryErrorSupport {

    /**
     * 支持返回错误类型的 api
     */
    fun queryProductDetailsWithStoreError(
        productType: IapProductType?,
        productIds: List<String>?,
        callback: ResultCallback<List<IapProductDetail>, IapStoreQueryError>?,
    ): Task
}
