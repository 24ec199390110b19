package com.galnotra.sdk.base.handler

import com.galnotra.sdk.CommonResultCallback
import java.net.Inet6Address
import java.net.NetworkInterface

/**
 * The device's global IPv6 address (no loopback, link-local or site-local one), read from the
 * network interfaces that are up.
 */
class IPv6Handler {
    fun queryIPv6(callback: CommonResultCallback) {
        val address = try {
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .filterIsInstance<Inet6Address>()
                .firstOrNull { !it.isLinkLocalAddress && !it.isSiteLocalAddress && !it.isLoopbackAddress }
                ?.hostAddress?.substringBefore('%')
        } catch (e: Exception) {
            callback.onFail(-1, e.message)
            return
        }
        if (address == null) callback.onFail(-1, "no ipv6 address") else callback.onSuccess(address)
    }
}
