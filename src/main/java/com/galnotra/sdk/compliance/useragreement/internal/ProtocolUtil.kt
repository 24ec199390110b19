package com.galnotra.sdk.compliance.useragreement.internal

import android.content.Context
import android.content.Intent
import com.galnotra.sdk.common.constant.BroadcastConstants
import com.galnotra.sdk.common.util.SPUtil

/**
 * 旧版协议记录与协议结果广播
 */
internal object ProtocolUtil {
    /** The agreement version that the user accepted before accept records were kept per id. */
    private const val KEY_ACCEPTED_PROTOCOL_VERSION = "lilith_sdk_accepted_protocol_version"

    /**
     * The view is needed unless a legacy acceptance of this version or a later one is stored.
     */
    fun isShouldShowProtocolView(agreementVersion: Long): Boolean {
        val accepted = SPUtil.getString(KEY_ACCEPTED_PROTOCOL_VERSION, null)?.toLongOrNull() ?: return true
        return accepted < agreementVersion
    }

    fun sendUserConfirmBroadcast(context: Context) = send(context, BroadcastConstants.TYPE_PROTOCOL_USER_CONFIRM)

    fun sendUserNoAgreeBroadcast(context: Context) = send(context, BroadcastConstants.TYPE_PROTOCOL_USER_NO_AGREE)

    private fun send(context: Context, type: Int) {
        val intent = Intent(BroadcastConstants.getRequiredAction(context))
        intent.setPackage(context.packageName)
        intent.putExtra(BroadcastConstants.ATTR_TYPE, type)
        context.sendBroadcast(intent)
    }
}
