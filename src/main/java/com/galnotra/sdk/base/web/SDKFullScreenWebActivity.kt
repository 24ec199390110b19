package com.galnotra.sdk.base.web

/**
 * The SDK's full-screen web page ([FullScreenWebActivity]) under the name that the player-support
 * page (LilithPSPMainActivity) and the Vietnam pages extend.
 */
open class SDKFullScreenWebActivity : FullScreenWebActivity()
