package com.galnotra.sdk.common.util

import android.text.format.DateUtils

object DateFormatter {

    /**
     * A count-down label, e.g. 59 gives "59s".
     */
    @JvmStatic
    fun formatSeconds(secs: Int): String = "${secs}s"

    /**
     * The time relative to now in the device language, in whole minutes or more, e.g. "5 minutes ago".
     */
    @JvmStatic
    fun formatRelative(timeMillis: Long): String {
        return DateUtils.getRelativeTimeSpanString(
            timeMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
        ).toString()
    }
}
