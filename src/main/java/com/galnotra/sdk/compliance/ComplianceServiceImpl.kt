package com.galnotra.sdk.compliance

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.BroadcastConstants
import com.galnotra.sdk.common.constant.ErrorConstants
import com.galnotra.sdk.core.async.GeneralException

/**
 * The compliance service of this build. The heartbeat reads what the login told about the user:
 * one not yet identified is asked for the identity (guest time-out, which the abuse manager of the
 * build acts on as its settings say), one whom the server doesn't let play now gets the forbidden
 * hours notice.
 */
internal object ComplianceServiceImpl : ComplianceService {

    override fun triggerHeartBeat() {
        val user = ServiceManager.getInstance().get(AccountService::class.java)?.getCurrentUser() ?: return
        if (!user.userInfo.isIdentified()) {
            Observables.getInternal().notifyCmd(BroadcastConstants.TYPE_GUEST_TIMEOUT, 0)
        }
        if (!user.userInfo.canPlay()) {
            Observables.getInternal().notifyCmd(BroadcastConstants.TYPE_CHILDREN_FORBIDDEN_TIME, 0)
        }
    }

    /** The domestic real-name check has no server in this build. */
    override suspend fun submitIdentity(name: String, id: String): User =
        throw GeneralException(ErrorConstants.ERR_UNSUPPORTED, "identity submission is not supported")
}
