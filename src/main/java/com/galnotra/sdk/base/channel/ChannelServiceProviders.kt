package com.galnotra.sdk.base.channel

import com.galnotra.sdk.base.spi.ServiceProvider

/** The channel a provider is registered for (its name), or null for an unknown name. */
fun ServiceProvider<ChannelService>.channelType(): ChannelType? = ChannelType.fromType(name)

/** False when the provider has no instance. */
fun ServiceProvider<ChannelService>.behaviorHide(scene: ChannelBehaviorScene): Boolean =
    instance?.behaviorHide(scene) ?: false

fun ServiceProvider<ChannelService>.behaviorDelegate(scene: ChannelBehaviorScene): Boolean =
    instance?.behaviorDelegate(scene) ?: false

fun ServiceProvider<ChannelService>.behaviorFilter(scene: ChannelBehaviorScene): Boolean =
    instance?.behaviorFilter(scene) ?: false
