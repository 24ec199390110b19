/*
 * Carries a parkway config and a report config together with a timestamp and a tag.
 */
package com.galnotra.sdk.parkway

class ConfigPair<P, R>(val parkwayConfig: P, val reportConfig: R,
                       val timestamp: Long, val tag: String)
