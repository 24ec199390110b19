package com.galnotra.sdk.webkit

/** Where a QQ share goes: a chat or Qzone. */
enum class QQShareTarget { QQ, QZone }
