package com.galnotra.sdk.account.ui.profile

import com.galnotra.sdk.account.base.manager.UserManager

/** Where a red point is shown. */
internal enum class RedPointType {
    /** The profile page's VIP entry. */
    PROFILE_TYPE,
}

internal enum class RedPointLevel {
    NONE,
    DOT,
}

internal class RedPointStatus(val level: RedPointLevel)

/** Reads whether a red point is due: the VIP entry has one while gift bags wait to be received. */
internal class RedPointLevelQueryHandler {
    fun queryStatus(type: RedPointType): RedPointStatus {
        val unreceived = UserManager.getInstance().vipInfo?.unReceiveGiftBag ?: 0
        return RedPointStatus(if (unreceived > 0) RedPointLevel.DOT else RedPointLevel.NONE)
    }
}
