/*
 * Four publish regions, each holding its lowercase config string as type.
 */
package com.galnotra.sdk.common.constant

/**
 * ParkConfig.json 中 park_game_publish_region 的取值
 */
enum class PublishRegion(val type: String) {
    MAINLAND("mainland"),
    TAIWAN("taiwan"),
    VIETNAM("vietnam"),
    OTHER("other")
}
