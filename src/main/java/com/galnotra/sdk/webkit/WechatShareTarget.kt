package com.galnotra.sdk.webkit

/** Where a WeChat share goes: a chat, the moments timeline or the favourites. */
enum class WechatShareTarget { Session, Timeline, Favorite }
