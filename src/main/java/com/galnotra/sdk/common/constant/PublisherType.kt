/*
 * Two publishers, as a plain enum carrying no data.
 */
package com.galnotra.sdk.common.constant

/**
 * 发行商
 */
enum class PublisherType {
    TYPE_LILITH,
    TYPE_FARLIGHT
}
