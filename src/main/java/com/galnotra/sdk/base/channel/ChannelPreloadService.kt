package com.galnotra.sdk.base.channel

/**
 * A channel's pre-download of game files. A channel plug-in registers it in ServiceManager under
 * the name that [ChannelType.toPreloadName] gives for its channel.
 */
interface ChannelPreloadService {
    fun isSupported(): Boolean

    fun queryFiles(): List<LLHPreloadFile>

    /** A null [fileId] marks every file. */
    fun markFinished(fileId: String? = null, success: Boolean)
}

/** The ServiceManager name of this channel's [ChannelPreloadService]. */
fun ChannelType.toPreloadName(): String = channelName
