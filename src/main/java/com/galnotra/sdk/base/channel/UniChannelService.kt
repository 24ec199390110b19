package com.galnotra.sdk.base.channel

import android.app.Activity
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.payment.LLHPayWay

/**
 * A unified (UNI) channel: taken without brand or login checks, it pays its own way and shows the
 * channel's exit dialog.
 */
interface UniChannelService : ChannelService {
    val payWay: LLHPayWay

    fun showExit(activity: Activity, callback: ResultCallback<Int, Unit>)
}
