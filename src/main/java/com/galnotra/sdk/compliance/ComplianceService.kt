package com.galnotra.sdk.compliance

import com.galnotra.sdk.base.model.User

/**
 * The compliance module's service (looked up through ServiceManager): real-name identity and the
 * play-time heartbeat that starts once a user may play.
 */
interface ComplianceService {
    fun triggerHeartBeat()

    suspend fun submitIdentity(name: String, id: String): User
}
