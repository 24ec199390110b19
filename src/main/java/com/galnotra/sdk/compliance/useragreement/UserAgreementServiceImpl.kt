/*
 * Fetches the current user agreement, works out whether the user has accepted it, and stores the
 * user's later answer. checkAgreementStatusAsync moves the work to a short-task executor. There,
 * getAgreementAndCheckStatus fills the three volatile fields from the fetch or from the SDKConfig
 * fallback, computes a status, and delivers it through a callback wrapped by onMainThread.
 * getUserAgreement and setAgreementStatus only read those fields, so they reflect the last
 * finished check; before one finishes, id is null and version is 0.
 */
package com.galnotra.sdk.compliance.useragreement

import android.content.Context
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.common.offline.log.ClientLogCollectStore
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.compliance.useragreement.internal.ProtocolUtil
import com.galnotra.sdk.compliance.useragreement.internal.UserAgreementHandler
import com.galnotra.sdk.compliance.useragreement.internal.UserAgreementInfo
import com.galnotra.sdk.compliance.useragreement.internal.UserAgreementStateStore
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.onMainThread
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

object UserAgreementServiceImpl : UserAgreementService {
    private const val TAG = "UserAgreementServiceImpl"

    /**
     * Written on the executor thread and read from the caller's thread. It is null only when the
     * last fetch failed, and setAgreementStatus uses it as the record key.
     */
    @Volatile
    private var currentId: String? = null
    @Volatile
    private var currentVersion: Long = 0L
    @Volatile
    private var currentUserAgreement: UserAgreement? = null

    override fun checkAgreementStatusAsync(context: Context, _callback: ResultCallback<UserAgreementStatus, Unit>): Task {
        LLog.d(TAG, "checkAgreementStatusAsync: ")
        // get current user status.
        val finalCallback = _callback.onMainThread()

        // The result reaches the caller only through the callback, because the returned EmptyTask
        // is not tied to this work.
        ThreadManager.getInstance().getShortTaskExecutor().execute {
            getAgreementAndCheckStatus(finalCallback)
        }

        return EmptyTask
    }

    /**
     * 通过协议,获取协议内容并检查协议接受状态
     * 数据流:
     *  1. 获取协议信息;
     *  2. 将协议信息转化为协议链接等内容并保存;
     *  3. 检查协议接收状态;
     *  4. 记录需要上传的日志数据
     */
    private fun getAgreementAndCheckStatus(callback: ResultCallback<UserAgreementStatus, Unit>) {

        val requestUserAgreement = UserAgreementHandler()
        requestUserAgreement.getUserAgreement { result ->
            // 1. 获取协议信息;
            LLog.i(TAG, "getUserAgreement: $result")

            // 2. 将协议信息转化为协议链接等内容并保存;
            val agreementInfo = if (result is CallResult.Success) {
                // Only a successful fetch updates the EEA flag, so a failed fetch leaves whatever
                // value SDKConfig already held.
                SDKConfig.setEEA(result.data.isEEA)
                result.data
            } else {
                null
            }
            val id = agreementInfo?.id
            // After a failed fetch, id is null and version is 0, which sends checkAgreementStatus
            // down its no-id branch.
            val agreementVersion = agreementInfo?.version ?: 0L
            // These fields are set before the status is computed and before the callback fires, so
            // getUserAgreement already returns the new links when the caller is notified.
            currentId = id
            currentVersion = agreementVersion
            currentUserAgreement = if (agreementInfo == null) {
                // if failed, fallback to local parkway protocol.
                getUserAgreementFromParkway()
            } else {
                getUserAgreementFromInfo(agreementInfo)
            }

            // 3. 检查协议接收状态;
            val agreementStatus = checkAgreementStatus(id, agreementVersion)

            // 4. 记录需要上传的日志数据
            runCatching {
                // 客户端日志收集
                ClientLogCollectStore.record(agreementInfo?.clientLogUploadInfo)
            }.onFailure {
                // A logging failure is swallowed here so that the callback below still runs.
                LLog.w(TAG, "client log collect record error", it)
            }

            // The callback always receives Success, even when the fetch failed; in that case the
            // status comes from the fallback branch.
            callback.onComplete(CallResult.Success(agreementStatus))
        }
    }

    /**
     * With no id, any stored accept record or a negative isShouldShowProtocolView result counts as
     * accepted. With an id and stored records, an exact accept match comes first, then a newer
     * version, and anything else is notAccepted.
     */
    private fun checkAgreementStatus(id: String?, agreementVersion: Long): UserAgreementStatus {
        val agreementStatus: UserAgreementStatus
        if (id == null) {
            // 兼容无id的情况
            val hasAnyRecord = UserAgreementStateStore.hasAnyAcceptRecord()
            val checkAutoAccept = hasAnyRecord || !ProtocolUtil.isShouldShowProtocolView(agreementVersion)
            agreementStatus = if (checkAutoAccept) {
                UserAgreementStatus.accepted()
            } else {
                UserAgreementStatus.notAccepted()
            }
            LLog.d(TAG, "fallback to parkway protocol, status: $agreementStatus")
        } else {
            // has id, normal case.
            if (UserAgreementStateStore.hasAnyRecord()) {
                // has user accept record.
                agreementStatus = when {
                    // Because the exact match is tested first, an accepted version never reports
                    // versionUpdated.
                    UserAgreementStateStore.didUserAccept(id, agreementVersion) -> UserAgreementStatus.accepted()
                    UserAgreementStateStore.isNewVersion(id, agreementVersion) -> UserAgreementStatus.versionUpdated()
                    else -> UserAgreementStatus.notAccepted()
                }
            } else {
                // has no accept record.
                val checkAutoAccept = !ProtocolUtil.isShouldShowProtocolView(agreementVersion)
                LLog.d(TAG, "no new record, check legacy accept flag: $checkAutoAccept")
                if (checkAutoAccept) {
                    // is accepted in old version, write record.
                    UserAgreementStateStore.setUserAccepted(id, agreementVersion, true)
                }
                agreementStatus = if (checkAutoAccept) {
                    UserAgreementStatus.accepted()
                } else {
                    UserAgreementStatus.notAccepted()
                }
            }
        }
        return agreementStatus
    }

    /**
     * A key missing from the map leaves that URL null.
     */
    private fun getUserAgreementFromInfo(agreementInfo: UserAgreementInfo): UserAgreement? {
        return UserAgreement.create(
            privacyUrl = agreementInfo.urls["privacy_url"],
            termUrl = agreementInfo.urls["term_url"],
            userRuleUrl = agreementInfo.urls["user_rule_url"],
            childSafetyUrl = agreementInfo.urls["childsafety_url"],
            personalInfoUrl = agreementInfo.urls["personal_info_url"],
            thirdShareInfoUrl = agreementInfo.urls["third_share_info_url"],
            privacyOutlineUrl = agreementInfo.urls["privacy_outline_url"]
        )
    }

    /**
     * Used only when the fetch failed; it takes the links from the local SDKConfig parameters
     * instead.
     */
    private fun getUserAgreementFromParkway(): UserAgreement? {
        val parkwayParams = SDKConfig.getConfigParams()
        val userAgreement = UserAgreement.create(
            privacyUrl = parkwayParams.privacyUrl,
            termUrl = parkwayParams.termUrl,
            userRuleUrl = parkwayParams.userRuleUrl,
            childSafetyUrl = parkwayParams.childrenSafetyUrl,
            personalInfoUrl = parkwayParams.personalInfoUrl,
            thirdShareInfoUrl = parkwayParams.thirdShareInfoUrl,
            privacyOutlineUrl = parkwayParams.privacyOutlineUrl
        )
        return userAgreement
    }

    override fun getUserAgreement(): UserAgreement? {
        LLog.d(TAG, "getUserAgreement: ")
        return currentUserAgreement
    }

    override fun setAgreementStatus(context: Context, status: UserAgreementStatus) {
        LLog.d(TAG, "setAgreementStatus: $status")
        val accepted = status.isAccepted
        // If no check has finished, or the last fetch failed, the choice is stored under id null
        // and version 0.
        UserAgreementStateStore.setUserAccepted(currentId, currentVersion, accepted)
        // Other components learn the user's choice only through these broadcasts.
        if (accepted) {
            ProtocolUtil.sendUserConfirmBroadcast(context)
        } else {
            ProtocolUtil.sendUserNoAgreeBroadcast(context)
        }
    }
}
