package com.galnotra.sdk.base.channel

import android.app.Activity
import com.galnotra.sdk.base.model.RoleInfo

/**
 * A phone maker's channel module, registered with ServiceManager under its channel name.
 */
interface ChannelService {
    /** Whether this device belongs to the channel's brand. */
    fun checkBrand(type: ChannelType): Boolean

    fun reportGameRole(activity: Activity, roleInfo: RoleInfo)

    /** Reports a login result to the channel. */
    fun report(params: ChannelReportParams)

    /** Whether the channel hides the SDK's entry in this scene. */
    fun behaviorHide(scene: ChannelBehaviorScene): Boolean = false

    /** Whether the channel runs this scene's flow itself. */
    fun behaviorDelegate(scene: ChannelBehaviorScene): Boolean = false

    /** Whether the channel blocks the SDK interface of this scene. */
    fun behaviorFilter(scene: ChannelBehaviorScene): Boolean = false
}
