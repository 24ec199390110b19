package com.galnotra.sdk.common.constant

/**
 * Values of park_game_publish_region in ParkConfig.json.
 */
enum class PublishRegion(val type: String) {
    MAINLAND("mainland"),
    TAIWAN("taiwan"),
    VIETNAM("vietnam"),
    OTHER("other")
}
