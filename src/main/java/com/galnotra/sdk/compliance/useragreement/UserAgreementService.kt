/*
 * Contract for reading and recording the user's agreement acceptance; UserAgreementServiceFactory
 * registers the default implementation.
 */
package com.galnotra.sdk.compliance.useragreement

import android.content.Context
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * 用户协议：查询接受状态、协议链接，记录用户的选择
 */
interface UserAgreementService {
    /**
     * The returned Task can cancel the check, and an error result carries Unit as its extra.
     */
    fun checkAgreementStatusAsync(context: Context, _callback: ResultCallback<UserAgreementStatus, Unit>): Task

    fun getUserAgreement(): UserAgreement?

    fun setAgreementStatus(context: Context, status: UserAgreementStatus)
}
