package com.galnotra.sdk.llhdiagnosis

/**
 * Protocol of an mtr probe.
 */
enum class MtrProtocol {
    ALL, ICMP, UDP
}
